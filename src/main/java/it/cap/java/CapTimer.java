package it.cap.java;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Date and time helpers. Current-time getters read the clock in Europe/Rome, while string parsing
 * goes through SimpleDateFormat in the JVM default zone. The compact form used throughout is
 * "yyyyMMdd-HHmmss", e.g. "20060105-070809".
 */
public class CapTimer {
   // Variabili di Classe per controllare il TimeZone
   private static TimeZone TimeZ = TimeZone.getTimeZone("Europe/Rome");
      
   /**
    * An interrupt ends the wait early; its message is printed, the thread's interrupt flag is set
    * again and the method returns normally.
    */
   public void Sleep(int millisec){
      try {
         Thread.sleep(millisec);
      } catch (InterruptedException ex) { System.out.println(ex.getMessage()); Thread.currentThread().interrupt(); }

   }
   
   /**
    * Returns 0 when the current Rome time lies strictly after the October reference and before the
    * March reference, otherwise 1; getTimeMillis turns this into a one-hour shift.
    */
   public int getTimeCorrector() {
      Calendar MyCal;
      int Year, YearMarch, YearOctober;
      int Month;
      int Day;
      int Hour; 
      int Minute;
      int Second;
      int TimeCorr;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      
      // Get Year, Month, Day, Hour, Minute, Second
      Year = MyCal.get(Calendar.YEAR);
      Month = MyCal.get(Calendar.MONTH);

      // I MESI VANNO DA 0 A 11, = JAN -> DEC
      Month += 1;

      Day = MyCal.get(Calendar.DATE);
      Hour = MyCal.get(Calendar.HOUR_OF_DAY);
      Minute = MyCal.get(Calendar.MINUTE);
      Second = MyCal.get(Calendar.SECOND);
      
      //CALCOLO ANNO CAMBIO ORA OTTOBRE (IN ANNO GIA' SFASATO SOPRA)
      if (Month >= 10 && Month <= 12) {
         //ANNO -> ANNO + 1     PERCHE' CAMBIO ORA A MARZO DI ANNO SUCCESSIVO.
         YearMarch = Year + 1;
         YearOctober = Year;
      } else {
         //NELLE PARTI DA GENNAIO A SETTEMBRE ANNO = ANNO PRECEDENTE PER OTTOBRE 
         //PER MARZO E' OK 
         YearMarch = Year;
         YearOctober = Year - 1;
      }
      //Setto Mycal Con i dati che ho letto.
      MyCal.set(Year, Month - 1, Day, Hour, Minute, Second);
      
      // Setto il calendario sull'anno al cambio orario di ottobre, all'ultimo giorno della settimana (Sunday), alle 3:00.
      
      Calendar OctCal = Calendar.getInstance();
      Calendar MarCal = Calendar.getInstance();
      
      // From January to September the October reference is in the previous year and the March one
      // in the current year; from October to December they fall in the current and the next year,
      // so the window spans a year boundary.
      int LastSunday = this.getLastDayOfWeekAsDate(10, YearOctober, Calendar.SUNDAY);
      
      OctCal.set(YearOctober, 9, LastSunday, 3, 0, 0);
      
      LastSunday = this.getLastDayOfWeekAsDate(3, YearMarch, Calendar.SUNDAY);
      MarCal.set(YearMarch, 2, LastSunday, 3, 0, 0);
      
      //Caso 1 -> data compresa tra il cambio orario di ottobre e quello di marzo
      if(MyCal.after(OctCal) && MyCal.before(MarCal)) {
         //Ora solare: nessuna correzione
         TimeCorr = 0;
      } else {
         //Ora legale: correzione di un'ora
         TimeCorr = 1;
      }
      
      return TimeCorr;
   }
   
   
   /* 
    * Ottiene la data dell'ultimo giorno della settimana in funzione del DOW richiesto. 
    * Ad esempio getLastDayOfWeekAsDate(3, 2005, Calendar.SUNDAY) cerca l'ultima domenica di marzo 2005.
    */
   private int getLastDayOfWeekAsDate(int Month, int Year, int DOW) {
      int MaxDay;
      int i;
      Calendar Cal;
      
      i = Month - 1;
      i = i + 1;
      
      if (i == 12) {
         i = 0;
      }
      
      // i is the next month counted from 0, so i + 1 names it from 1 as getYesterDate wants: the day
      // before its first is this month's last day (for December, the 31st of the year before).
      // Characters 6-7 of getYesterDate's yyyyMMdd result. An "Error" result is only 5 characters
      // long, so substring throws StringIndexOutOfBoundsException.
      MaxDay = Integer.parseInt(getYesterDate(Integer.toString(Year), Integer.toString(i + 1), "1").substring(6, 8));
      
      Cal = Calendar.getInstance(this.TimeZ);
      
      Month = Month - 1;
      Cal.set(Year, Month, MaxDay);
      
      // Any seven consecutive days contain every weekday, so the loop stops after at most six
      // decrements.
      while (Cal.get(Calendar.DAY_OF_WEEK) != DOW) {
         //Decremento il day di uno tramite rolling set.
         MaxDay--;
         Cal.set(Year, Month, MaxDay);
      }
      
      return MaxDay;
   }
   
   /*
    * E' consigliato usare questo metodo in questa forma aaaa MM gg = 1 in modo da ottenere un valore che sarà il primo giorno del mese
    * Ritorna il day precedente a quello fornito in formato aaaammgg (come stringa), es. 20060101 -> 20051231
    */
   public String getYesterDate(String Year, String Month, String Day) {
      Date Today; 
      Date Yesterdate;
      Calendar Cal;
      DateFormat Df;

      String Yesterday;
      String sToday;

      // Month and day may be unpadded: "2006-3-1" parses like "2006-03-01". In a single zone,
      // starting at 01:00 keeps the result on the previous date even when that day has 23 or 25
      // hours.
      sToday = Year + "-" + Month + "-" + Day + " 01:00:00.0";
      
      Df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

      try {
         Today  = Df.parse(sToday);
         Yesterdate = new Date(Today.getTime() - 86400000);
            
         Cal = Calendar.getInstance(this.TimeZ);
         Cal.setTime(Yesterdate);
         // Calendar months are 0-based, hence +1. AddZero pads month and day, so a four-digit year
         // gives 8 characters, e.g. 2005, 12, 31 -> "20051231".
         Yesterday = Integer.toString(Cal.get(Calendar.YEAR))+AddZero(Integer.toString(Cal.get(Calendar.MONTH)+1))+AddZero(Integer.toString(Cal.get(Calendar.DATE)));
         
      } catch (ParseException Ex) {
         System.out.println(Ex.getMessage()); 
         Yesterday = "Error";
      }
      return Yesterday;
   }
   
   /**
    * Left-pads a single character with "0": "7" -> "07". Longer strings pass unchanged, and an
    * empty string becomes "0".
    */
   private String AddZero(String Numero) {
      if (Numero.length() < 2) {
            Numero = "0" + Numero;
      }
      return Numero;
    }
   
   /**
    * Converts "yyyy-MM-dd HH:mm:ss" (as returned by getISODateTime) to the compact form by
    * position: "2006-01-05 07:08:09" -> "20060105-070809". Needs at least 19 characters;
    * separators are not checked.
    */
   public String getDateTime(String DataStr) {
      return DataStr.substring(0,4)+DataStr.substring(5,7)+DataStr.substring(8,10)+"-"+DataStr.substring(11,13)+DataStr.substring(14,16)+DataStr.substring(17,19);
   }
   
   /**
    * These three read fixed positions of a compact yyyyMMdd string: for "20060105" they return
    * "2006", "01" and "05".
    */
   public String Year(String DataStr) {
      return DataStr.substring(0,4);
   }

   public String Month(String DataStr) {
      return DataStr.substring(4,6);
   }
   
   public String Day(String DataStr) {
      return DataStr.substring(6,8);
   }
   
   /**
    * The no-argument getters read the current time in Europe/Rome. All but Year pad to two digits,
    * and Hour uses the 24-hour field.
    */
   public String Year() {
      String Year;
      Calendar MyCal;

      MyCal = Calendar.getInstance(this.TimeZ);
      Year = Integer.toString(MyCal.get(Calendar.YEAR));
      return Year;
   }
  
   public String Month() {
      Calendar MyCal;
      String Month;

      MyCal = Calendar.getInstance(this.TimeZ);
      Month =  Integer.toString(1 + MyCal.get(Calendar.MONTH));
      
      //Rendo sempre di due cifre...

      
      if (Month.length() < 2) {  
      	Month = "0" + Month;
      }

      return Month;
   }
   
   public String Day() {
      Calendar MyCal;
      String Day;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      Day = Integer.toString(MyCal.get(Calendar.DATE));
      
      //Rendo sempre di due cifre...

      if (Day.length() < 2) {  
      	Day = "0" + Day;
      }
      
      return Day;
  }
   
   public String Hour() {
      String Hour;
      Calendar MyCal;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      
      Hour = Integer.toString(MyCal.get(Calendar.HOUR_OF_DAY));

      //Rendo sempre di due cifre...
      if (Hour.length() < 2) {
         Hour = "0" + Hour;
      }

      return Hour;
   }
   
   public String Minute() {
      String Minute;
      Calendar MyCal;

      MyCal = Calendar.getInstance(this.TimeZ);
        
      Minute  = Integer.toString(MyCal.get(Calendar.MINUTE));  

      //Rendo sempre di due cifre...
      if (Minute.length() < 2) {
         Minute = "0" + Minute;
      }

      return Minute;
   }

   public String Second() {
      String Second;
      Calendar MyCal;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      
      Second  = Integer.toString(MyCal.get(Calendar.SECOND));

      //Rendo sempre di due cifre...

      if (Second.length() < 2) {
         Second = "0" + Second;
      }
      
      return Second;    
   }
   
   public String Year(Date DataToConv) {
      String Year;
      Calendar MyCal;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);
      
      Year = Integer.toString(MyCal.get(Calendar.YEAR));
      return Year;
   }
   
   public String Month(Date DataToConv) {
      Calendar MyCal;
      String Month;

      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);
      
      Month =  Integer.toString(1 + MyCal.get(Calendar.MONTH));

      //Rendo sempre di due cifre...
      if (Month.length() < 2) {  
         Month = "0" + Month;
      }

      return Month;
   }

   public String Day(Date DataToConv) {
      Calendar MyCal;
      String Day;

      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);
      
      Day = Integer.toString(MyCal.get(Calendar.DATE));

      //Rendo sempre di due cifre...
      if (Day.length() < 2) {  
         Day = "0" + Day;
      }
   
      return Day;
   }

   public String Hour(Date DataToConv) {
      String Hour;
      Calendar MyCal;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);
      
      Hour  = Integer.toString(MyCal.get(Calendar.HOUR_OF_DAY));

      //Rendo sempre di due cifre...
      if (Hour.length() < 2) {
         Hour = "0" + Hour;
      }
      return Hour;
   }

   public String Minute(Date DataToConv) {
      String Minute;
      Calendar MyCal;

      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);

      Minute = Integer.toString(MyCal.get(Calendar.MINUTE));

      //Rendo sempre di due cifre...
      if (Minute.length() < 2) {
         Minute = "0" + Minute;
      }
      return Minute;
   }

   public String Second(Date DataToConv) {
      String Second;
      Calendar MyCal;

      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);
      
      Second = Integer.toString(MyCal.get(Calendar.SECOND));

      //Rendo sempre di due cifre...
      if (Second.length() < 2) {
         Second = "0" + Second;
      }
      return Second;
   }
 
   /**
    * Current Rome time in compact form. WinTimeCorrector is always 0 here, so the hour is 0-23 as
    * read and the output is always 15 characters.
    */
   public String getDateTime() {
      String Year, Month, Day, Hour, Minute, Second, sTime;
      Calendar MyCal;
      int WinTimeCorrector;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      
      WinTimeCorrector = 0;
      
      Year    = Integer.toString(MyCal.get(Calendar.YEAR));
      Month   = Integer.toString(1 + MyCal.get(Calendar.MONTH));
      Day     = Integer.toString(MyCal.get(Calendar.DATE));
      Hour    = Integer.toString(MyCal.get(Calendar.HOUR_OF_DAY) + WinTimeCorrector);
      Minute  = Integer.toString(MyCal.get(Calendar.MINUTE));
      Second  = Integer.toString(MyCal.get(Calendar.SECOND));
      
      sTime = Year;
      
      //Rendo sempre di due cifre...
      if (Month.length() == 1) {  
      sTime += "0" + Month;
      } else {
         sTime += Month;
      }
      
      //DD    
      if (Day.length() == 1) {
         sTime += "0" + Day;
      } else {
      	sTime += Day;
      }
      //SEPARATORE      
      sTime += "-";

      //HH
      if (Hour.length() == 1) {
      sTime += "0" + Hour;
      } else {
         sTime += Hour;
     }

      //MM
      if (Minute.length() == 1) {
         sTime += "0" + Minute;
      } else {
      	sTime += Minute;
      }

      //SS
      if (Second.length() == 1) {
         sTime += "0" + Second;
      } else {
      	sTime += Second;
      }
      
      return sTime;
   }
   
   /**
    * Same fields as getDateTime() but laid out as "yyyy-MM-dd HH:mm:ss", e.g. "2006-01-05
    * 07:08:09"; getDateTime(String) converts this back.
    */
   public String getISODateTime() {
      String Year, Month, Day, Hour, Minute, Second, sTime;
      Calendar MyCal;
      int WinTimeCorrector;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      
      WinTimeCorrector = 0;
      
      Year    = Integer.toString(MyCal.get(Calendar.YEAR));
      Month   = Integer.toString(1 + MyCal.get(Calendar.MONTH));
      Day     = Integer.toString(MyCal.get(Calendar.DATE));
      Hour    = Integer.toString(MyCal.get(Calendar.HOUR_OF_DAY) + WinTimeCorrector);
      Minute  = Integer.toString(MyCal.get(Calendar.MINUTE));
      Second  = Integer.toString(MyCal.get(Calendar.SECOND));
      
      sTime = Year;
      
      //Rendo sempre di due cifre...
      if (Month.length() == 1) {  
      sTime += "-0" + Month;
      } else {
         sTime += "-" + Month;
      }
      
      //DD    
      if (Day.length() == 1) {
         sTime += "-0" + Day;
      } else {
      	sTime += "-" + Day;
      }
      //SEPARATORE      
      sTime += " ";

      //HH
      if (Hour.length() == 1) {
      sTime += "0" + Hour;
      } else {
         sTime += Hour;
     }

      //MM
      if (Minute.length() == 1) {
         sTime += ":0" + Minute;
      } else {
      	sTime += ":" + Minute;
      }

      //SS
      if (Second.length() == 1) {
         sTime += ":0" + Second;
      } else {
      	sTime += ":" + Second;
      }
      
      return sTime;
   }
   
   public String getDateTime(Date DataToConv) {
      String Year, Month, Day, Hour, Minute, Second, sTime;
      Calendar MyCal;
      int WinTimeCorrector;
      
      MyCal = Calendar.getInstance(this.TimeZ);
      MyCal.setTime(DataToConv);
      
      WinTimeCorrector = 0;
      
      Year    = Integer.toString(MyCal.get(Calendar.YEAR));
      Month   = Integer.toString(1 + MyCal.get(Calendar.MONTH));
      Day     = Integer.toString(MyCal.get(Calendar.DATE));
      Hour    = Integer.toString(MyCal.get(Calendar.HOUR_OF_DAY) + WinTimeCorrector);
      Minute  = Integer.toString(MyCal.get(Calendar.MINUTE));
      Second  = Integer.toString(MyCal.get(Calendar.SECOND));
      
      sTime = Year;
      
      //Rendo sempre di due cifre...
      if (Month.length() == 1) {  
      sTime += "0" + Month;
      } else {
         sTime += Month;
      }
      
      //DD    
      if (Day.length() == 1) {
         sTime += "0" + Day;
      } else {
      	sTime += Day;
      }
      //SEPARATORE      
      sTime += "-";

      //HH
      if (Hour.length() == 1) {
      sTime += "0" + Hour;
      } else {
         sTime += Hour;
     }

      //MM
      if (Minute.length() == 1) {
         sTime += "0" + Minute;
      } else {
      	sTime += Minute;
      }

      //SS
      if (Second.length() == 1) {
         sTime += "0" + Second;
      } else {
      	sTime += Second;
      }
      
      return sTime;
   }

   public String getDateTimeITA(String DataStr) {
      String Curr;      

      Curr = this.getDateTime(DataStr);
      return this.ITALDate(Curr);
   }
   
   public String getDateTimeITA(Date DataToConv) {
      String Curr;      

      Curr = this.getDateTime(DataToConv);
      return this.ITALDate(Curr);
   }
   
   public String getDateTimeITA() {
      String Curr;      

      Curr = this.getDateTime();
      return this.ITALDate(Curr);
   }
   
   /**
    * Reorders a 15-character compact string by position: "20060105-070809" -> "05/01/2006
    * 07:08:09".
    */
   private String ITALDate(String s) {
   	return s.substring(6, 8) + "/" + s.substring(4, 6) + "/" + s.substring(0, 4) + " " + s.substring(9, 11) + ":" + s.substring(11,13) + ":" + s.substring(13,15);
   }
   
   public String getDateTimeENG(String DataStr) {
      String Curr;      

      Curr = this.getDateTime(DataStr);
      return this.ENGDate(Curr);
   }
   
   public String getDateTimeENG(Date DataToConv) {
      String Curr;      

      Curr = this.getDateTime(DataToConv);
      return this.ENGDate(Curr);
   }
   
   public String getDateTimeENG() {
      String Curr;      

      Curr = this.getDateTime();
      return this.ENGDate(Curr);
   }
   
   /**
    * Month first: "20060105-070809" -> "01/05/2006 07:08:09".
    */
   private String ENGDate(String s) {
   	return s.substring(4, 6) + "/" + s.substring(6, 8) + "/" + s.substring(0, 4) + " " + s.substring(9, 11) + ":" + s.substring(11,13) + ":" + s.substring(13,15);
   }
   
  /**
   * Adds 0 or 3,600,000 ms (one hour) from getTimeCorrector, so the result differs from
   * System.currentTimeMillis() whenever the correction is 1.
   */
  public long getTimeMillis() {
     long ret;
     int WinTimeCorrector;
     
     WinTimeCorrector = this.getTimeCorrector();
     WinTimeCorrector = WinTimeCorrector * 1000 * 60 * 60;
     ret = System.currentTimeMillis();
     ret += WinTimeCorrector;
     return ret;
  }  
   
   /**
    * Takes and returns the compact form, and Seconds may be negative. With the default zone in
    * Europe/Rome, "20060105-235930" plus 45 gives "20060106-000015". Returns "Error" if the
    * rebuilt string does not parse.
    */
   public String DateAddSeconds(String DateStart, int Seconds) {
      Date dStart, dEnd;      
      String Start, resDate;
      Calendar Cal;
      DateFormat Df;

      String Month, Day, Year, Hour, Minute, Second;

      Start = DateStart.substring(0,4) + "-" + DateStart.substring(4,6) + "-" + DateStart.substring(6,8) + " " + DateStart.substring(9,11) + ":" + DateStart.substring(11,13) + ":" + DateStart.substring(13,15) + ".0";
      
      Df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      
      try {
         dStart = Df.parse(Start);
         // 1000L keeps the product long, so spans over 2,147,483 seconds (about 24.8 days) do not wrap.
         dEnd = new Date (dStart.getTime() + (Seconds * 1000L));
         
         Cal = Calendar.getInstance(this.TimeZ);
         Cal.setTime(dEnd);     
         
         Year    = Integer.toString(Cal.get(Calendar.YEAR));
         Month   = Integer.toString(1 + Cal.get(Calendar.MONTH));
         Day     = Integer.toString(Cal.get(Calendar.DATE));
         Hour    = Integer.toString(Cal.get(Calendar.HOUR_OF_DAY));
         Minute  = Integer.toString(Cal.get(Calendar.MINUTE));
         Second  = Integer.toString(Cal.get(Calendar.SECOND));
                                    
         //Rendo sempre di due cifre...
         if (Month.length() == 1) {  
          Month = "0" + Month;
         }
         //Rendo sempre di due cifre...
         if (Day.length() == 1) {  
          Day = "0" + Day;
         }
         //Rendo sempre di due cifre...
         if (Hour.length() == 1) {  
          Hour = "0" + Hour;
         }
         //Rendo sempre di due cifre...
         if (Minute.length() == 1) {  
          Minute = "0" + Minute;
         }
         //Rendo sempre di due cifre...
         if (Second.length() == 1) {  
          Second = "0" + Second;
         }
         
         resDate = Year+Month+Day+"-"+Hour+Minute+Second;
               
      } catch (ParseException Ex) {
         System.out.println(Ex.getMessage()); 
         resDate = "Error";
      }
      
      return resDate;
   }   
   
   /**
    * Accepts "yyyyMMdd" or "yyyyMMdd-HHmmss"; an 8-character date gets midnight. Any other length
    * under 15 throws StringIndexOutOfBoundsException. Parsing uses the default zone and returns
    * null on failure.
    */
   public static Date CastToDate(String DateString) {
      Date resDate;      
      String Start;
      DateFormat Df;
      
      if (DateString.length() == 8) {
      	DateString = DateString + "-000000";
      }
      
      Start = DateString.substring(0,4) + "-" + DateString.substring(4,6) + "-" + DateString.substring(6,8) + " " + DateString.substring(9,11) + ":" + DateString.substring(11,13) + ":" + DateString.substring(13,15) + ".0";
      
      Df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      
      try {
         resDate = Df.parse(Start);
      } catch (ParseException Ex) {
         System.out.println(Ex.getMessage()); 
         resDate = null;
      }
      
      return resDate;
   }
   
   /**
    * Picks a random day in [DateFrom, DateTo) using the first 8 characters of each. nextInt(n)
    * yields 0 to n-1, so DateTo itself is never returned. Equal dates return that date. E.g.
    * 20060101 to 20060104 gives 20060101, 20060102 or 20060103.
    */
   public String getRandomDate(String DateFrom, String DateTo) {
      int DiffDate;
      long ResultDate;
      int RndDate;
      Date DataFrom, DataTo, Result;
      long ggFrom, ggTo;
      Random rand;
      Calendar Cal;
      
      //Controllo date denza timeorario, uguali
      if (DateFrom.substring(0, 8).equals(DateTo.substring(0, 8))) {
         return DateFrom.substring(0, 8);
      }
      
     DataFrom = CastToDate(DateFrom.substring(0, 8) + "-000000");
     DataTo = CastToDate(DateTo.substring(0, 8) + "-000000");
     ggFrom = DataFrom.getTime() / 86400000;
     ggTo = DataTo.getTime() / 86400000;
     DiffDate = (int)(ggTo - ggFrom);
     rand = new Random();

     // A DateTo earlier than DateFrom makes DiffDate negative, and nextInt throws
     // IllegalArgumentException.
     RndDate = rand.nextInt(DiffDate);

      if (RndDate < 0) {
          RndDate = RndDate * -1;
      }
      
      // VERIFICO CHE RndDate+mindata mi restituisca una data esistente
      while((RndDate + ggFrom) > ggTo) {
          RndDate = rand.nextInt(DiffDate);
          if (RndDate < 0) {
              RndDate = RndDate * -1;
          }
      }
            
      
      Result = new Date();
      ResultDate = DataFrom.getTime();
      // Whole calendar days: a 23- or 25-hour day at a clock change does not move the date.
      Cal = Calendar.getInstance(this.TimeZ);
      Cal.setTimeInMillis(ResultDate);
      Cal.add(Calendar.DATE, RndDate);
      ResultDate = Cal.getTimeInMillis();
      
      Result.setTime(ResultDate);
      
      return getDateTime(Result).substring(0,8);   
   }
   
   /**
    * Times are "HHmmss"; both are placed on 2004-01-01, so only the time of day counts. The result
    * lies in [TimeFrom, TimeTo): "080000" to "080010" gives "080000" to "080009". Equal inputs
    * return TimeFrom unchanged.
    */
   public String getRandomTime(String TimeFrom, String TimeTo) {
      String TimRet;
      int DiffTime;
      long ResultTime;
      int RndTime;
      Date TimFrom, TimTo, Result;
      long secFrom, secTo;
      Random rand;
      
      TimRet = TimeFrom;
      
      if (!TimeFrom.equals(TimeTo) ){
         TimFrom = CastToDate("20040101-" + TimeFrom);
         TimTo   = CastToDate("20040101-" + TimeTo);
         secFrom = TimFrom.getTime() / 1000;
         secTo = TimTo.getTime() / 1000;
         // Both values were divided by 1000, so DiffTime is in seconds. A TimeTo earlier than
         // TimeFrom makes it negative, and nextInt throws IllegalArgumentException.
         DiffTime = (int)(secTo - secFrom);
         rand = new Random();            
         
     RndTime = rand.nextInt(DiffTime);
     if (RndTime < 0) {
             RndTime = RndTime * -1;
     }
     // VERIFICO CHE RndDate+mindata mi restituisca una data esistente
     while((RndTime + secFrom) > secTo) {
      RndTime = rand.nextInt(DiffTime);
            if (RndTime < 0) {
                RndTime = RndTime * -1;
            }
     }
                  
         Result = new Date();
         ResultTime = TimFrom.getTime();
         ResultTime = ResultTime + (RndTime * 1000L);
         
         Result.setTime(ResultTime);
         TimRet = getDateTime(Result).substring(9);         
      }
      
     return TimRet;
   }
   
   /**
    * The day and the time of day are drawn independently. The time of DateTimeTo must therefore
    * not be earlier than that of DateTimeFrom even when the dates differ: "20060101-220000" to
    * "20060103-010000" throws.
    */
   public String getRandomDateTime(String DateTimeFrom, String DateTimeTo) {
      return this.getRandomDate(DateTimeFrom.substring(0, 8), DateTimeTo.substring(0, 8))+"-"+ this.getRandomTime(DateTimeFrom.substring(9), DateTimeTo.substring(9));
   } 
     
   public int getDayOfWeekNumber() {
     return this.getDayOfWeekNumber(this.getDateTime());
   }
   
   /**
    * Maps Calendar's Sunday=1 to Saturday=7 onto Monday=1 to Sunday=7: Sunday 1 -> 0 -> 7, Monday
    * 2 -> 1. The string is parsed in the default zone and the weekday is read in Europe/Rome.
    */
   public int getDayOfWeekNumber(String DateTime) {
     Calendar MyCal;      
     MyCal = Calendar.getInstance(this.TimeZ);
     MyCal.setTime(CastToDate(DateTime));
     
     int dow = MyCal.get(Calendar.DAY_OF_WEEK);
     //Riporto il day a 1 = lunedì e 7 sunday.
     dow = dow - 1;
     if (dow == 0) {
       dow = 7;
     }
     
     return dow;
   }

}
