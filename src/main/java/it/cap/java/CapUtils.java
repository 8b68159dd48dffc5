/*
 * Wraps java.io and java.util.zip in string-based helpers: listing a folder's plain files or
 * subfolders as one "|"-joined string, ordering such a list by modification time, writing zip
 * archives of one file or of a folder tree, extracting archives after checking that each entry
 * lands inside the destination, and copying, moving and deleting files and whole trees. Listing is
 * the base the others share: zipping, moving, deleting and searching split those strings with
 * StringTokenizer and rebuild child paths, adding "/" when a folder lacks one. The zip and unzip
 * methods return 1 on success and 0 on failure and print the exceptions they catch. The remaining
 * helpers pad and split text, append to a log file, and round and group numbers as text, with
 * every FormatNumber overload going through the String form that cuts and rounds the digits by
 * hand.
 */
package it.cap.java;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Keeps no mutable state: its one field is a constant, so instance methods depend only on their
 * arguments and the file system.
 */
public class CapUtils {

	/**
	 * Size in bytes of the copy block used while extracting an entry; both the read array and the
	 * BufferedOutputStream around each extracted file use it.
	 */
	protected final int DATA_BLOCK_SIZE = 2048;
	   
	public CapUtils() {
	        
	    }
	
	/**
	 * Reads a whole file into a new array sized from File.length. Files longer than
	 * Integer.MAX_VALUE bytes are refused because an array length is an int, and the read loop
	 * repeats because a single read may return fewer bytes than asked.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        // The finally block closes the file on every throw below as well.
        try {
 
        // Get the size of the file
        long length = file.length();
 
        if (length > Integer.MAX_VALUE) {
            // File is too large
        	throw new IOException("File exceeds max value: "+Integer.MAX_VALUE);
        }
 
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];
 
        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read returns -1 at end of stream, which stops the loop early; otherwise offset grows
        // until the array is full. Example: for a 5000-byte file, reads returning 4096 and then
        // 904 leave offset at 5000 and the loop ends.
        while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }
 
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file"+file.getName());
        }
 
        // Close the input stream and return bytes
        is.close();
        return bytes;
        } finally {
            is.close();
        }
    }
	
	/**
	 * Maps null to the empty string and returns any other value unchanged.
	 */
	public static String NullValue(String Val)
	{
		return (Val==null?"":Val);
	}
	
	/**
	 * Object form: a non-null value is turned into text with its own toString.
	 */
	public static String NullValue(Object Val)
	{
		return (Val==null?"":Val.toString());
	}
	
	/**
	 * Prints St in chunks of at most 1000 characters, ending each chunk just after the last
	 * LastChar it holds so lines break at a separator. Example: with LastChar "," and a
	 * 1500-character text whose last comma before position 1000 is at index 899, the first line
	 * has 900 characters and printing goes on from index 900.
	 */
	public static void SystemOutPrintln(String St, String LastChar)
	{	
		String curr = "";
		
		while (St.length()>0)
		{
			curr=St.substring(0,(St.length()>1000 ?1000: St.length()) );
			// Cut at the last separator only when the chunk contains one
			if (curr.lastIndexOf(LastChar) != -1) curr = curr.substring(0,curr.lastIndexOf(LastChar)+1);
			System.out.println(curr);
			// Removing exactly the printed length always makes progress, since a chunk has at
			// least one character even when the separator is its first one.
			St = St.substring(curr.length());
		}
	}
	
		    /**
		     * Pads Value with spaces up to NumChars: "l" in any case adds them on the right, any
		     * other Align on the left. A value already NumChars long or longer comes back
		     * unchanged, never cut. Example: "42" with 5 and "r" gives "   42".
		     */
		    public String MyJustify(String Value, int NumChars, String Align)
		    {
		        String result = Value;
				while (result.length() < NumChars)
				{
					if (Align.equalsIgnoreCase("l")) result = result + " ";
					else result = " " + result;
				}
				return result;
		    }

			/**
			 * Gives 1 when FileName equals, ignoring case, one of the names listed for FilePath,
			 * else 0; subfolders never match because GetFileList leaves them out.
			 */
			public int FileExists(String FilePath, String FileName)
			{
				int ret=0;
				String Flist = GetFileList(FilePath);
				
				StringTokenizer Tok = new StringTokenizer(Flist, "|");
				
				while (Tok.hasMoreTokens())
				{
					
					if (Tok.nextToken().equalsIgnoreCase(FileName))
					{
						ret=1;
						break;
					}
					
				}
				
				return ret;
				
			}
			
	//Restituisce l'indice massimo del vettore
			    private int UboundArray(String[] arr) {
			    	// An empty array gives -1, so the loops written as i <= UboundArray(files) run
			    	// zero times.
			    	return arr.length-1;
			    }

			    /**
			     * False both for a path that exists but is not a folder and for a path that does
			     * not exist.
			     */
			    public boolean IsDir(String Dir)
			    {
			    	File Check = new File(Dir);
			    	return Check.isDirectory();
			    }
			    
			    /**
			     * Lists the plain files of Directory and orders them through OrderList: Sort "asc"
			     * in any case puts the oldest first, any other value the newest first.
			     */
			    public String GetDataSortedFileList(String Directory, String Sort) {
			    	
			        return OrderList(Directory, GetFileList(Directory),Sort);
			        
			    }
			    
			    /**
			     * Same as the two-argument form, but only names containing Filter take part.
			     */
			    public String GetDataSortedFileList(String Directory, String Filter, String Sort) {
			    	
			        return OrderList(Directory, GetFileList(Directory, Filter),Sort);
			        
			    }
			    
			    /**
			     * Joins with "|" the entries of Directory whose names contain Filter, with case
			     * and anywhere in the name, as DirFilter tests, and that are not folders. The
			     * final "|" is trimmed, so "a.txt|b.txt" carries no empty token. A
			     * SecurityException while checking entries gives an empty list.
			     */
			    public String GetFileList(String Directory, String Filter) {
			        
			        File dir = new File(Directory);
					String files[] = dir.list(new DirFilter(Filter));
					// list gives null for a folder that is missing or unreadable, which lists as empty.
					if (files == null) files = new String[0];
					String ElencoFiles = "";
					String Ex="";
					
			        try {
			       
			            int i;
			            
			            // The separator is added only when missing, so "dir" and "dir/" both lead
			            // to "dir/name".
			            if (!Directory.endsWith("/")) Ex = "/";
			            
			            for ( i=0; i<files.length; i++) {
			            	if (!IsDir(Directory + Ex +files[i])) ElencoFiles = ElencoFiles + files[i] + "|";
			            }
			            if (ElencoFiles.endsWith("|")) ElencoFiles = ElencoFiles.substring(0,ElencoFiles.length()-1);
			        } catch ( SecurityException se ) {
			            System.out.println("Errore in GetFileList: "+se.getMessage());
			            ElencoFiles = "";
			        }
			        return ElencoFiles;
			    }
			    
			    /**
			     * Pairs each name with its lastModified time, bubble-sorts the pairs by time and
			     * rebuilds a "|"-separated string. An empty Elenco gives an empty string.
			     */
			    private String OrderList(String Directory, String Elenco, String Order)
			    {
			    	
			    	String OrderedList="";
			    	
			    	if (!Elenco.equals(""))
			    	{
			    	
			    	Vector<String> VecFile = new Vector<String>();
			   	
			    	StringTokenizer tok = new StringTokenizer(Elenco,"|");
			    	
			    	if (tok.countTokens()<=3000) //Numero Massimo di operazioni
			    	{
			    	
			    		while (tok.hasMoreTokens())
			    		{
			    			String CurFile = tok.nextToken();
			    	
			    			// The folder gets "/" unless it already ends with either separator; a
			    			// file that no longer exists has lastModified 0 and so sorts as the
			    			// oldest.
			    			File fil = new File((Directory.endsWith("/") || Directory.endsWith("\\") ? Directory : Directory + "/") + CurFile);	
			    	
			    			// Each element carries "name|time", so one Vector keeps name and time
			    			// together through every swap.
			    			VecFile.add(CurFile + "|" + fil.lastModified());
			    			
			    		}
			    	int i=0;
			    	int j=0;
			    	int start=0;
			    	
			    	// Each outer pass sweeps the adjacent pairs from the front and carries the
			    	// latest time (asc) or the earliest (desc) to the end, so after as many passes
			    	// as elements the order is final. Example, asc with times 30, 10, 20: the
			    	// first pass swaps to 10, 30, 20 and then to 10, 20, 30.
			    	for (i=0; i<VecFile.size(); i++)
			    	{
			    		for (j=start; j<VecFile.size()-1; j++)
			    		{
			    	
			    			String CurFile1 = "";
			    			
			    			String CurFile = VecFile.elementAt(j);
			    			String CurFile2 = VecFile.elementAt(j+1);
			    			
			    			// The tokenizer has already split names on "|", so the first "|" in an
			    			// element is the one added above and the text after it is the time.
			    			Long Time = new Long(CurFile.substring(CurFile.indexOf("|") + 1));
			    			Long Time2 = new Long(CurFile2.substring(CurFile2.indexOf("|") + 1));
			    		
			    			// Both branches swap only on a strict difference, so files with equal
			    			// times keep their listed order.
			    			if (Order.equalsIgnoreCase("asc")) //Ascendente
			    			{
			    					if (Time>Time2)
			    					{
			    						CurFile1 = VecFile.elementAt(j+1);
					    				VecFile.setElementAt(VecFile.elementAt(j),j+1);
					    				VecFile.setElementAt(CurFile1, j);
			    					}
					    		
			                        } else { //Discendente
				    						
				    					if (Time<Time2)
				    					{
				    						CurFile1 = VecFile.elementAt(j+1);
						    				VecFile.setElementAt(VecFile.elementAt(j),j+1);
						    				VecFile.setElementAt(CurFile1, j);
				    					}
			    	
			                        }
			    		}
			    	}

			    	for (i=0; i<VecFile.size(); i++)
					{
						
			    		String CurFile = VecFile.elementAt(i);
			    		OrderedList = OrderedList + CurFile.substring(0,CurFile.indexOf("|") + 1) + "|";
					}
			    	    	
			    	} else {
			    		
			    		// Above 3000 names the list is returned in listing order, with no time
			    		// lookups and no sorting.
			    		OrderedList = Elenco;
			    		
			    	} 
			    	
			    	}
			    	
			    	return OrderedList;
			    	
			    }
			    
			    /**
			     * Unfiltered form: lists every entry of Directory that is not a folder. Callers
			     * split the result with StringTokenizer, which skips empty tokens, so a trailing
			     * "|" left when the last raw entry is a folder adds no name.
			     */
			    public String GetFileList(String Directory) {
			     
			        File dir = new File(Directory);
			        String files[] = dir.list();
			        // list gives null for a folder that is missing or unreadable, which lists as empty.
			        if (files == null) files = new String[0];
			        String ElencoFiles = "";
			        
			        try {
			        	
			            int i;
			            String Ex="";
			            
			            if (!Directory.endsWith("/")) Ex = "/";
			            
			        	// The loop runs over every raw entry, folders included, and the IsDir test
			        	// then decides which ones are kept.
			        	for ( i=0; i<=UboundArray(files); i++) {
			            	if (!IsDir(Directory + Ex +files[i]))
			            	{
			            		ElencoFiles = ElencoFiles + files[i];
			            		
			            		if (i < UboundArray(files))	ElencoFiles = ElencoFiles + "|";
			            	}
			            }
			        } catch ( SecurityException se ) {
			            System.out.println("Errore in GetFileList: "+se.getMessage());
			            ElencoFiles = "";
			        }
			        return ElencoFiles;
			    }

			    /**
			     * Mirror of the unfiltered GetFileList that keeps only the entries that are
			     * folders; zipping and tree deletion use it to find where to descend.
			     */
			    public String GetDirList(String Directory) {
			     
			        File dir = new File(Directory);
			        String files[] = dir.list();
			        // list gives null for a folder that is missing or unreadable, which lists as empty.
			        if (files == null) files = new String[0];
			        String ElencoFiles = "";
			        
			        try {
			        	
			            int i;
			            String Ex="";
			            
			            if (!Directory.endsWith("/")) Ex = "/";
			            
			        	for ( i=0; i<=UboundArray(files); i++) {
			            	if (IsDir(Directory + Ex +files[i]))
			            	{
			            		ElencoFiles = ElencoFiles + files[i];
			            		
			            		if (i < UboundArray(files))	ElencoFiles = ElencoFiles + "|";
			            	}
			            }
			        } catch ( SecurityException se ) {
			        	System.out.println("Errore in GetFileList: "+se.getMessage());
			            ElencoFiles = "";
			        }
			        return ElencoFiles;
			    }
			    
			    /**
			     * Passes an empty FolderInZip, which the full form turns into "/", so entry names
			     * begin with "/".
			     */
			    public int ZipSomeFiles(java.lang.String CartellaFiles, java.lang.String NomeZip, java.lang.String CartellaDest, java.lang.String Filter) {
			    	
			    	return ZipSomeFiles(CartellaFiles, NomeZip, CartellaDest, Filter, "");
			    	
			    }
			    
			    /**
			     * Writes NomeZip into CartellaDest, or into CartellaFiles when CartellaDest is
			     * empty. For each subfolder it first adds that subfolder's contents through
			     * RecursiveZipSome and then an entry for the subfolder itself, and last the
			     * top-level files whose names contain Filter. Filter applies to files at every
			     * depth but not to folders, so a folder with no matching file still appears as an
			     * empty entry. Returns 0 on any exception or failed subfolder.
			     */
			    public int ZipSomeFiles(java.lang.String CartellaFiles, java.lang.String NomeZip, java.lang.String CartellaDest, java.lang.String Filter, java.lang.String FolderInZip){
			        int status;
			        ZipOutputStream zipOutputStream = null;
			        
			        try {
			        	
			        	byte[] buffer = null;
			            String Ex = "";
			            String Ex2 = "";
			            String Ex3 = "";
			            
			            if (CartellaDest.equals("") || CartellaDest.equals(null)) {
			                CartellaDest = CartellaFiles;
			            }
			            if (!CartellaFiles.endsWith("/")) Ex = "/";
			            if (!CartellaDest.endsWith("/")) Ex2 = "/";
			            if (!FolderInZip.endsWith("/")) Ex3 = "/";
			            // Opening the output creates or empties the archive file before any folder
			            // is read.
			            zipOutputStream = new ZipOutputStream(new FileOutputStream(CartellaDest + Ex2 + NomeZip));
			            String DirList = GetDirList(CartellaFiles);
			            StringTokenizer TokenDir = new StringTokenizer(DirList, "|");
			            status = 1;
			            // Once a subfolder returns 0, the rest is skipped and 0 is returned.
			            while (TokenDir.hasMoreTokens() && status == 1) {
			                String CurDir = TokenDir.nextToken();
			                // BasePath and the folder both start as CartellaFiles, so names inside
			                // the archive are FolderInZip plus the path below CartellaFiles.
			                // Example: CartellaFiles "/data", FolderInZip "out" and the file
			                // /data/a/b.txt give the entry "out/a/b.txt".
			                status=RecursiveZipSome(zipOutputStream, CartellaFiles + Ex, CartellaFiles + Ex, CurDir, FolderInZip + Ex3, Filter);
			                
			                // The subfolder's own entry follows its contents and ends with "/",
			                // which ZipEntry treats as a directory entry.
			                ZipEntry zipEntry = new ZipEntry(FolderInZip + Ex3 + CurDir + "/");
			                zipOutputStream.putNextEntry(zipEntry);
			                zipOutputStream.closeEntry();
			                
			            }
			            String FileList = GetFileList(CartellaFiles, Filter);
			            StringTokenizer Token = new StringTokenizer(FileList, "|");
			            if (status == 1) {
			                while (Token.hasMoreTokens()) {
			                    String CurFile = Token.nextToken();
								ZipEntry zipEntry = new ZipEntry(FolderInZip + Ex3 + CurFile);
			                    zipOutputStream.putNextEntry(zipEntry);
			                    
			                    // The buffer holds the whole file at once, sized from its length
			                    // on disk.
			                    buffer = new byte[(int) new File(CartellaFiles + Ex + CurFile).length()];
			                    BufferedInputStream input = new BufferedInputStream(new FileInputStream(CartellaFiles + Ex + CurFile));
								input.read(buffer, 0, buffer.length);
			                    input.close();
			                    zipOutputStream.write(buffer);
			                    zipOutputStream.flush();
			                    zipOutputStream.closeEntry();
			                    
			                }
			                // finish writes the archive's central directory, which zip readers
			                // need to find the entries, before the stream is closed.
			                zipOutputStream.finish();
			                zipOutputStream.close();
			              
			            }
			        } catch (Exception e) {
			            System.out.println("Error in ZipSomeFiles: "+e.getMessage());
			            status = 0;
			        } finally {
			            // Closing here releases the output file when an exception or a failed
			            // subfolder skipped the close inside the try.
			            try { if (zipOutputStream != null) zipOutputStream.close(); } catch (IOException e) { }
			        }
			        return status;
			    }

			    /**
			     * Passes an empty FolderInZip, which the full form turns into "/", so entry names
			     * begin with "/".
			     */
			    public int ZipFiles(java.lang.String CartellaFiles, java.lang.String NomeZip, java.lang.String CartellaDest) {
			    	
			    	return ZipFiles(CartellaFiles, NomeZip, CartellaDest, "");
			    	
			    }
			    /**
			     * Unfiltered form of ZipSomeFiles: the same order of subfolder contents, subfolder
			     * entry and then top-level files, with RecursiveZip and the unfiltered
			     * GetFileList, so every file in the tree is stored.
			     */
			    public int ZipFiles(java.lang.String CartellaFiles, java.lang.String NomeZip, java.lang.String CartellaDest, java.lang.String FolderInZip){
			        int status;
			        ZipOutputStream zipOutputStream = null;
			        
			        try {
			        	
			        	byte[] buffer = null;
			            String Ex = "";
			            String Ex2 = "";
			            String Ex3 = "";
			            
			            if (CartellaDest.equals("") || CartellaDest.equals(null)) {
			                CartellaDest = CartellaFiles;
			            }
			            if (!CartellaFiles.endsWith("/")) Ex = "/";
			            if (!CartellaDest.endsWith("/")) Ex2 = "/";
			            if (!FolderInZip.endsWith("/")) Ex3 = "/";
			            zipOutputStream = new ZipOutputStream(new FileOutputStream(CartellaDest + Ex2 + NomeZip));
			            String DirList = GetDirList(CartellaFiles);
			            StringTokenizer TokenDir = new StringTokenizer(DirList, "|");
			            status = 1;
			            // Once a subfolder returns 0, the rest is skipped and 0 is returned.
			            while (TokenDir.hasMoreTokens() && status == 1) {
			                String CurDir = TokenDir.nextToken();
			                status=RecursiveZip(zipOutputStream, CartellaFiles + Ex, CartellaFiles + Ex, CurDir, FolderInZip + Ex3);
			                
			                ZipEntry zipEntry = new ZipEntry(FolderInZip + Ex3 + CurDir + "/");
			                zipOutputStream.putNextEntry(zipEntry);
			                zipOutputStream.closeEntry();
			                
			            }
			            // The top-level files are listed only after all subfolders are done and
			            // are added only when every subfolder succeeded.
			            String FileList = GetFileList(CartellaFiles);
			            StringTokenizer Token = new StringTokenizer(FileList, "|");
			            if (status == 1) {
			                while (Token.hasMoreTokens()) {
			                    String CurFile = Token.nextToken();
								ZipEntry zipEntry = new ZipEntry(FolderInZip + Ex3 + CurFile);
			                    zipOutputStream.putNextEntry(zipEntry);
			                    
			                    buffer = new byte[(int) new File(CartellaFiles + Ex + CurFile).length()];
			                    BufferedInputStream input = new BufferedInputStream(new FileInputStream(CartellaFiles + Ex + CurFile));
								input.read(buffer, 0, buffer.length);
			                    input.close();
			                    zipOutputStream.write(buffer);
			                    zipOutputStream.flush();
			                    zipOutputStream.closeEntry();
			                    
			                }
			                zipOutputStream.finish();
			                zipOutputStream.close();
			              
			            }
			            
			            
			            
			        } catch (Exception e) {
			            System.out.println("Error in ZipFiles: "+e.getMessage());
			            status = 0;
			        } finally {
			            try { if (zipOutputStream != null) zipOutputStream.close(); } catch (IOException e) { }
			        }
			        return status;
			    }

			    /**
			     * Passes an empty FolderInZip, which the full form turns into "/", so the entry
			     * name begins with "/".
			     */
			    public int ZipFile(java.lang.String CartellaFile, java.lang.String FileToZip, java.lang.String NomeZip, java.lang.String CartellaDest) {
			    	
			    	return ZipFile(CartellaFile, FileToZip, NomeZip, CartellaDest, "");
			    	
			    }
			    
			    /**
			     * Stores one file, CartellaFile/FileToZip, as the only entry of a new archive
			     * NomeZip in CartellaDest, which defaults to CartellaFile when empty. Example:
			     * FolderInZip "docs" and FileToZip "a.pdf" give the entry "docs/a.pdf". Any
			     * exception, such as a missing source file, gives 0.
			     */
			    public int ZipFile(java.lang.String CartellaFile, java.lang.String FileToZip, java.lang.String NomeZip, java.lang.String CartellaDest, java.lang.String FolderInZip){
			        int status;
			        ZipOutputStream zipOutputStream = null;
			       
			        File file;
			        
			        try {
			        	
			        	byte[] Bytebuffer = null;
			            String Ex = "";
			            String Ex2 = "";
			            String Ex3 = "";
			            
			            if (!CartellaFile.endsWith("/")) Ex = "/";
			            // CartellaDest is defaulted before its separator check, so the default
			            // also gets a "/" when it needs one.
			            if (CartellaDest.equals("") || CartellaDest.equals(null)) CartellaDest = CartellaFile;
			            if (!CartellaDest.endsWith("/")) Ex2 = "/";
			            if (!FolderInZip.endsWith("/")) Ex3 = "/";
			            zipOutputStream = new ZipOutputStream(new FileOutputStream(CartellaDest + Ex2 + NomeZip));
			            
			            ZipEntry zipEntry = new ZipEntry(FolderInZip + Ex3 + FileToZip);
			            zipOutputStream.putNextEntry(zipEntry);
			            file = new File(CartellaFile + Ex + FileToZip);
			            Bytebuffer = new byte[(int) file.length()];
			            BufferedInputStream input = new BufferedInputStream(new FileInputStream(CartellaFile + Ex + FileToZip));
						input.read(Bytebuffer, 0, Bytebuffer.length);
						input.close();
				        zipOutputStream.write(Bytebuffer);
			            zipOutputStream.flush();
			            zipOutputStream.closeEntry();
				        
			            zipOutputStream.finish();
			            zipOutputStream.close();
			            
			            status = 1;
			        } catch (Exception e) {
			            System.out.println("Errore in ZipFile: "+e.getMessage());
			            status = 0;
			        } finally {
			            try { if (zipOutputStream != null) zipOutputStream.close(); } catch (IOException e) { }
			        }
			        return status;
			    }
			    
			    /**
			     * Lists entry names without their folder part, each name once.
			     */
			    public String GetZipFileList(String PathAndZipFile)
			    {
			    	
			    	return GetZipFileList(PathAndZipFile, false);
			    	
			    }
			    
			    /**
			     * Reads the entries in stored order and returns their names, each followed by "|".
			     * With FullPath the whole entry name is kept; otherwise only the part after the
			     * last "/", so a name that repeats in different folders is listed once and folder
			     * entries, which end in "/", give an empty name. Any failure returns an empty
			     * string.
			     */
			    public String GetZipFileList(String PathAndZipFile, boolean FullPath)
			    {
			    	String ElencoFiles="";
			    	
			    	try {
			      
			    		String FileName = "";
			    		
			    		FileInputStream FileInput = new FileInputStream(PathAndZipFile);
			    		ZipInputStream ZipInput = new ZipInputStream(FileInput);
			    		ZipEntry Entry = null;
			    		while ((Entry = ZipInput.getNextEntry()) != null) {
			    			
			    			FileName = Entry.getName();
			    			if (FullPath)
			    			{
			    				// Prefixing the list with "|" lets every name, the first included,
			    				// be matched as "|name|", so "a.txt" is not taken as part of
			    				// "ba.txt". Example: the list "ba.txt|" is searched as "|ba.txt|",
			    				// which does not contain "|a.txt|".
			    				if (("|" + ElencoFiles).indexOf("|" + FileName + "|")==-1)	{ElencoFiles = ElencoFiles + FileName + "|";}
			    			} else {
			    				if (("|" + ElencoFiles).indexOf("|" + FileName.substring(FileName.lastIndexOf("/") + 1) + "|")==-1)	{ElencoFiles = ElencoFiles + FileName.substring(FileName.lastIndexOf("/") + 1) + "|";}
			    			}			
			    		}
			    		ZipInput.close();
			    		FileInput.close();    
			    		
			    		
			    	
			    	} catch (Exception e) {
						System.out.println("Errore in GetZipDirList: "+e.getMessage());
						ElencoFiles = "";
					}
			    	
			    	return ElencoFiles;
			    }
			    
			    /**
			     * Collects, once each, the folder part of every file entry whose name has a "/" or
			     * "\" separator; folder entries and files at the archive root add nothing.
			     * Example: entries "a/b/c.txt" and "a/b/d.txt" give "a/b|". Any failure returns an
			     * empty string.
			     */
			    public String GetZipDirList(String PathAndZipFile)
			    {
			    	String ElencoFiles="";
			    	
			    	try {
			      
			    		String FileName = "";
			    		FileInputStream FileInput = new FileInputStream(PathAndZipFile);
			    		ZipInputStream ZipInput = new ZipInputStream(FileInput);
			    		ZipEntry Entry = null;
			    		while ((Entry = ZipInput.getNextEntry()) != null) {
			    			FileName = Entry.getName();
			    			if ((FileName.indexOf("/") != -1 || FileName.indexOf("\\") != -1) && !Entry.isDirectory())
			    			{
			    				// The folder ends at the last separator of either kind.
			    				int Sep = Math.max(FileName.lastIndexOf("/"), FileName.lastIndexOf("\\"));
			    				if (("|" + ElencoFiles).indexOf("|" + FileName.substring(0,Sep) + "|")==-1)	{ElencoFiles = ElencoFiles + FileName.substring(0,Sep) + "|";}
			    			}
			    		
			    		}
			    		ZipInput.close();
			    		FileInput.close();    
			    		
			    		
			    	
			    	} catch (Exception e) {
						System.out.println("Errore in GetZipDirList: "+e.getMessage());
						ElencoFiles = "";
					}
			    	
			    	return ElencoFiles;
			    }
			    
			    /**
			     * Adds the tree under CartellaFiles plus CurrentNode depth first: for each
			     * subfolder it recurses, then writes that subfolder's entry, then adds this node's
			     * own files. Every call passes BasePath and FolderZip on unchanged, so entry names
			     * are FolderZip plus the path below BasePath. Stops at the first failing subfolder
			     * and returns 0, and any exception is printed and gives 0; the stream stays open
			     * for the caller.
			     */
			    private int RecursiveZip(ZipOutputStream zipOutputStream, String BasePath, String CartellaFiles, String CurrentNode, String FolderZip) {
			        int status;
			        
			        try {
			            status = 1;
			            byte[] buffer = null;
			            String Ex="";
			            if (!CurrentNode.endsWith("/")) Ex = "/";
			                
			            String DirList = GetDirList(CartellaFiles + CurrentNode);
			            StringTokenizer TokenDir = new StringTokenizer(DirList, "|");
			            while (TokenDir.hasMoreTokens() && status == 1) {
			                String CurDir = TokenDir.nextToken();
			                // The child gets this node's full path as its parent folder and the
			                // subfolder as its node, so CartellaFiles grows by one level on each
			                // call.
			                status = RecursiveZip(zipOutputStream, BasePath, CartellaFiles + CurrentNode + Ex, CurDir, FolderZip);
			                
			                // Example: BasePath "/data/", CartellaFiles "/data/a/", node "b" and
			                // subfolder "c" give FolderZip followed by "a/b/c/".
			                ZipEntry zipEntry = new ZipEntry(FolderZip + CartellaFiles.substring(BasePath.length()) + CurrentNode + Ex + CurDir + "/");
			                zipOutputStream.putNextEntry(zipEntry);
			                zipOutputStream.closeEntry();
			                
			            }
			            if (status == 1) {
			                String FileList = GetFileList(CartellaFiles + CurrentNode);
			                StringTokenizer Token = new StringTokenizer(FileList, "|");
			                while (Token.hasMoreTokens()) {
			                    String CurFile = Token.nextToken();
								ZipEntry zipEntry = new ZipEntry(FolderZip + CartellaFiles.substring(BasePath.length()) + CurrentNode + Ex + CurFile);
			                    zipOutputStream.putNextEntry(zipEntry);
			                    
			                    buffer = new byte[(int) new File(CartellaFiles + CurrentNode + Ex + CurFile).length()];
			                    BufferedInputStream input = new BufferedInputStream(new FileInputStream(CartellaFiles + CurrentNode + Ex + CurFile));
								input.read(buffer, 0, buffer.length);
			                    input.close();
			                    zipOutputStream.write(buffer);
			                    zipOutputStream.closeEntry();
			                    
			                }
			            }
			        } catch (Exception e) {
			            System.out.println("Error in ZipFiles (RecursiveZip): "+e.getMessage());
			            status = 0;
			        }
			        return status;
			    }
			    
			    /**
			     * Same walk as RecursiveZip, but at each level the files come from GetFileList
			     * with Filter; every subfolder is still entered and gets its entry whether or not
			     * it holds a matching file.
			     */
			    private int RecursiveZipSome(ZipOutputStream zipOutputStream, String BasePath, String CartellaFiles, String CurrentNode, String FolderZip, java.lang.String Filter) {
			        int status;
			        
			        try {
			            status = 1;
			            byte[] buffer = null;
			            String Ex="";
			            if (!CurrentNode.endsWith("/")) Ex = "/";
			                
			            String DirList = GetDirList(CartellaFiles + CurrentNode);
			            StringTokenizer TokenDir = new StringTokenizer(DirList, "|");
			            while (TokenDir.hasMoreTokens() && status == 1) {
			                String CurDir = TokenDir.nextToken();
			                status = RecursiveZipSome(zipOutputStream, BasePath, CartellaFiles + CurrentNode + Ex, CurDir, FolderZip, Filter);
			                
			                ZipEntry zipEntry = new ZipEntry(FolderZip + CartellaFiles.substring(BasePath.length()) + CurrentNode + Ex + CurDir + "/");
			                zipOutputStream.putNextEntry(zipEntry);
			                zipOutputStream.closeEntry();
			              
			            }
			            if (status == 1) {
			                String FileList = GetFileList(CartellaFiles + CurrentNode, Filter);
			                StringTokenizer Token = new StringTokenizer(FileList, "|");
			                while (Token.hasMoreTokens()) {
			                    String CurFile = Token.nextToken();
								ZipEntry zipEntry = new ZipEntry(FolderZip + CartellaFiles.substring(BasePath.length()) + CurrentNode + Ex + CurFile);
			                    zipOutputStream.putNextEntry(zipEntry);
			                    
			                    buffer = new byte[(int) new File(CartellaFiles + CurrentNode + Ex + CurFile).length()];
			                    BufferedInputStream input = new BufferedInputStream(new FileInputStream(CartellaFiles + CurrentNode + Ex + CurFile));
								input.read(buffer, 0, buffer.length);
			                    input.close();
			                    zipOutputStream.write(buffer);
			                    zipOutputStream.closeEntry();
			                    
			                }
			              
			            }
			           
			        } catch (Exception e) {
			            System.out.println("Errore in ZipSomeFiles (RecursiveZipSome): "+e.getMessage());
			            status = 0;
			        }
			        return status;
			    }

			    /**
			     * Extracts, one after another, every archive in CartellaZips whose name contains
			     * ".zip" into CartellaDestFiles. Backslashes in both folders become "/" first.
			     * Entries ending in "/" are skipped, so folders are made only as files need them,
			     * existing files are overwritten, and an entry that resolves outside the
			     * destination stops the run. A caught exception gives 0 and leaves archives
			     * already extracted in place.
			     */
			    public int UnZipFiles(java.lang.String CartellaZips, java.lang.String CartellaDestFiles) {
			        int status;
			        FileOutputStream FileOutput = null;
			        ZipInputStream ZipInput = null;
			        try {
			        	
			        	CartellaZips=CartellaZips.replace( '\\', '/');
			        	CartellaDestFiles=CartellaDestFiles.replace('\\', '/');
			        	
			            String FileName;
			            
			            String Ex="";
			            if (!CartellaZips.endsWith("/")) Ex = "/";
			            
			            // DirFilter matches ".zip" anywhere in the name and with its exact case,
			            // so "A.ZIP" is not picked up.
			            String ElencoZips = GetFileList(CartellaZips, ".zip");
			            StringTokenizer TokZip = new StringTokenizer(ElencoZips, "|");
			            
			            FileInputStream FileInput;
			            
			            ZipEntry Entry;
			            
			            while (TokZip.hasMoreTokens()) {
			            	
			                String CurZipFile = TokZip.nextToken();
			                
			                FileInput = new FileInputStream(CartellaZips + Ex + CurZipFile);
			                
			                System.out.println("Unzipping: "+CartellaZips + Ex + CurZipFile);
			                ZipInput = new ZipInputStream(FileInput);
			                
			                while ((Entry = ZipInput.getNextEntry()) != null) {
			                    
			                    FileName = Entry.getName();
			                    String Ex2="";
			                    // No "/" is added when the entry name already starts with one, so
			                    // "/x.txt" under "/out" becomes "/out/x.txt".
			                    if (!CartellaDestFiles.endsWith("/") && !FileName.startsWith("/")) Ex2 = "/";
			                    
			                    if (!(FileName.endsWith("/")))
			                    {
			                    // The target is resolved in full, ".." parts and links included,
			                    // and refused unless it is the destination or below it. Example:
			                    // destination "/out" and entry "../etc/x" resolve to "/etc/x",
			                    // which does not start with "/out/", so the run stops with 0.
			                    if (!isInsideFolder(CartellaDestFiles, CartellaDestFiles + Ex2 + FileName)) throw new IOException("Invalid entry name: " + FileName);
			                    
			                    try{
			                    	// For a destination of "/" and an entry starting with "/", the
			                    	// destination is emptied and the entry name used as it is; the
			                    	// change stays for later entries, and isInsideFolder reads the
			                    	// emptied folder as "/".
			                    	if (CartellaDestFiles.equals("/") && FileName.startsWith("/")) {Ex2="";CartellaDestFiles="";}
			                    	FileOutput = new FileOutputStream(CartellaDestFiles + Ex2 + FileName);
			                    }catch (FileNotFoundException e){
			                    	
			                    	// A FileNotFoundException is answered by building the folders
			                    	// up to the entry's last "/" and trying the open once more; a
			                    	// second failure ends the run. For "a/b/c.txt" under "/out"
			                    	// this builds "/out/a/b", and for a name with no "/" it builds
			                    	// the destination itself.
			                    	buildDirectory(CartellaDestFiles + Ex2 + FileName.substring(0,Math.max(0,FileName.lastIndexOf("/"))));
			                    	if (!FileName.endsWith("/")) FileOutput = new FileOutputStream(CartellaDestFiles + Ex2 + FileName);   
			                    	
			                    }
			                    
			                    
			                    // The buffered stream wraps FileOutput, so closing it below also
			                    // closes the entry's file.
			                    BufferedOutputStream TargetStream = new BufferedOutputStream( FileOutput, DATA_BLOCK_SIZE );
			                    
			                    int byteCount;
			                    byte[] data = new byte[DATA_BLOCK_SIZE];
			                    
			                    if (!FileName.endsWith("/")) {
			                    	// ZipInputStream.read returns -1 at the end of the current
			                    	// entry, not of the archive, so this loop copies exactly one
			                    	// entry's data.
			                    	while ((byteCount = ZipInput.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
			                    		TargetStream.write( data, 0, byteCount );
			                    	}
			                    	TargetStream.flush();
			                    }
				                TargetStream.close();
			                    }
			                }
				            ZipInput.close();
	
			                // The entry files were already closed through their buffered streams;
			                // clearing the reference leaves the finally block nothing from this
			                // archive to close.
			                FileOutput = null;
			                
			            }
			            
			            // Reached only after every listed archive has been read to its end.
			            status = 1;
			        } catch (NullPointerException e) {
			            System.out.println("Error in UnZipFiles NullPointerException: "+e.getMessage());
			            status = 0;
			        } catch (FileNotFoundException e) {
			            System.out.println("Error in UnZipFiles FileNotFoundException: "+e.getMessage());
			            status = 0;
			        } catch (IOException e) {
			            System.out.println("Error in UnZipFiles IOException: "+e.getMessage());
			            status = 0;
			        } finally {
			            // An entry that fails part-way skips the closes above, so both files are closed here too.
			            try { if (FileOutput!=null) FileOutput.close(); if (ZipInput!=null) ZipInput.close(); } catch (IOException e) { }
			        }
			        return status;
			    }

			    /**
			     * Extracts one archive, CartellaZip/NomeZip, into CartellaDestFiles with the same
			     * separator handling, path check, folder building and overwriting as UnZipFiles.
			     * Entries ending in "/" are skipped. Any exception, a refused entry name included,
			     * stops extraction with 0 and keeps the files already written.
			     */
			    public int UnZipFile(java.lang.String CartellaZip, java.lang.String NomeZip, java.lang.String CartellaDestFiles) {
			        int status;
			        String FileName;
			        FileOutputStream FileOutput = null;
			        FileInputStream FileInput;
			        ZipInputStream ZipInput = null;
			        ZipEntry Entry;
			        
			        try {
			        	String Ex="";
			        	CartellaZip=CartellaZip.replace('\\', '/');
			        	CartellaDestFiles=CartellaDestFiles.replace('\\', '/');
			        	
			        	if (!CartellaZip.endsWith("/")) Ex = "/";
			            FileInput = new FileInputStream(CartellaZip + Ex + NomeZip);
			            ZipInput = new ZipInputStream(FileInput);
			            while ((Entry = ZipInput.getNextEntry()) != null) {
			                FileName = Entry.getName();
			                Ex="";
			                
			                // A destination of exactly "/" never gets an extra separator;
			                // otherwise "/" is added unless the folder ends with one or the name
			                // starts with one.
			                if (CartellaDestFiles.equals("/"))
			                	 Ex = "";
			                 else if (!CartellaDestFiles.endsWith("/") && !FileName.startsWith("/")) 
			                	 Ex = "/";
			                 	
			                 
			                if (!(FileName.endsWith("/"))) 
			                {
			                	
			                	// The previous entry's file was already closed through its
			                	// buffered wrapper; this drops the reference before the next file
			                	// is opened.
			                	if (FileOutput!=null)
			                	{
			                		FileOutput.close();
			                		FileOutput = null;
			                	}
			                	
			                	// The target must resolve to the destination or a path below it,
			                	// or the whole extraction stops with 0.
			                	if (!isInsideFolder(CartellaDestFiles, CartellaDestFiles + Ex + FileName)) throw new IOException("Invalid entry name: " + FileName);
			                	try{
			                    	if (CartellaDestFiles.equals("/") && FileName.startsWith("/")) { Ex="";CartellaDestFiles="";}
			                    	FileOutput = new FileOutputStream(CartellaDestFiles + Ex + FileName);
			                    }catch (FileNotFoundException e){
			                     	buildDirectory(CartellaDestFiles + Ex + FileName.substring(0,Math.max(0,FileName.lastIndexOf("/"))));
			                    	if (!FileName.endsWith("/")) FileOutput = new FileOutputStream(CartellaDestFiles + Ex + FileName);   
			                    	
			                    }
			                	
			                BufferedOutputStream TargetStream = new BufferedOutputStream( FileOutput, DATA_BLOCK_SIZE );
			                int byteCount;
			                byte[] data = new byte[DATA_BLOCK_SIZE];
			                
			                if (!FileName.endsWith("/")) {
			                	while ((byteCount = ZipInput.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
			                		TargetStream.write( data, 0, byteCount );
			                	}
			                	TargetStream.flush();
			                }
			                TargetStream.close();
			                }
			            }

				        ZipInput.close();
			            if (FileOutput!=null) FileOutput.close();
			            FileInput.close();
			            status = 1;
			        } catch (Exception e) {
			            System.out.println("Errore in UnZipFile: "+e.getMessage());
			            status = 0;
			        } finally {
			            // An entry that fails part-way skips the closes above, so both files are closed here too.
			            try { if (FileOutput!=null) FileOutput.close(); if (ZipInput!=null) ZipInput.close(); } catch (IOException e) { }
			        }
			        return status;
			    }
			    
			    /**
			     * Like the three-argument form, but only entries whose full name contains
			     * FilterExFiles, ignoring case, are written; getNextEntry passes over the others
			     * without their data being copied. Example: with "pdf", "docs/A.PDF" is extracted
			     * and "docs/a.txt" is not.
			     */
			    public int UnZipFile(java.lang.String CartellaZip, java.lang.String NomeZip, java.lang.String CartellaDestFiles, java.lang.String FilterExFiles) {
			        int status;
			        String FileName;
			        FileOutputStream FileOutput = null;
			        FileInputStream FileInput;
			        ZipInputStream ZipInput = null;
			        ZipEntry Entry;
			        
			        try {
			        	String Ex="";
			        	CartellaZip=CartellaZip.replace('\\', '/');
			        	CartellaDestFiles=CartellaDestFiles.replace('\\', '/');
			        	
			        	if (!CartellaZip.endsWith("/")) Ex = "/";
			            
			        	FileInput = new FileInputStream(CartellaZip + Ex + NomeZip);
			            
			        	ZipInput = new ZipInputStream(FileInput);
			                
			            while ((Entry = ZipInput.getNextEntry()) != null) {
			                
			            	FileName = Entry.getName();
			            	
			            	// The match runs over the whole entry name, folders included, so "pdf"
			            	// also selects "pdf/notes.txt".
			            	if (FileName.toLowerCase().indexOf(FilterExFiles.toLowerCase())!=-1) 
			            	{
			            	Ex="";

			                if (CartellaDestFiles.equals("/"))
			                	Ex = "";
			                else if (!CartellaDestFiles.endsWith("/") && !FileName.startsWith("/")) 
			                	Ex = "/";
			                	
			                if (!(FileName.endsWith("/"))) {
			                	
			                	if (FileOutput!=null)
			                	{
			                		FileOutput.close();
			                		FileOutput = null;
			                	}
			                	
			                	if (!isInsideFolder(CartellaDestFiles, CartellaDestFiles + Ex + FileName)) throw new IOException("Invalid entry name: " + FileName);
			                	try{
			                    	if (CartellaDestFiles.equals("/") && FileName.startsWith("/")) {Ex="";CartellaDestFiles="";}
			                    	FileOutput = new FileOutputStream(CartellaDestFiles + Ex + FileName);
			                    }catch (FileNotFoundException e){
			                    	
			                     	buildDirectory(CartellaDestFiles + Ex + FileName.substring(0,Math.max(0,FileName.lastIndexOf("/"))));
			                    	if (!FileName.endsWith("/")) FileOutput = new FileOutputStream(CartellaDestFiles + Ex + FileName);   
			                    	
			                    }
			                    
			                BufferedOutputStream TargetStream = new BufferedOutputStream( FileOutput, DATA_BLOCK_SIZE );
			                int byteCount;
			                byte[] data = new byte[DATA_BLOCK_SIZE];
			                
			                if (!FileName.endsWith("/")) {
			                	while ((byteCount = ZipInput.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
			                		TargetStream.write( data, 0, byteCount );
			                	}
			                	TargetStream.flush();
			                }
			                TargetStream.close();
			                }
			            	}
			            	}

				        ZipInput.close();
			            if (FileOutput!=null) FileOutput.close();
			            FileInput.close();
			            status = 1;
			        } catch (Exception e) {
			            System.out.println("Errore in UnZipFile: "+e.getMessage());
			            status = 0;
			        } finally {
			            // An entry that fails part-way skips the closes above, so both files are closed here too.
			            try { if (FileOutput!=null) FileOutput.close(); if (ZipInput!=null) ZipInput.close(); } catch (IOException e) { }
			        }
			        return status;
			    }

			    /**
			     * Compares canonical paths, which resolve ".", ".." and links, so the test applies
			     * to where a file would really be written. The base gets one trailing separator
			     * before the prefix test, so "/out2/x" is not taken as inside "/out", and a path
			     * equal to the base counts as inside. An empty Folder stands for "/".
			     * getCanonicalPath may throw IOException, which the unzip methods catch and turn
			     * into 0.
			     */
			    private boolean isInsideFolder(String Folder, String Target) throws IOException {
			    	String base = new File(Folder.equals("") ? "/" : Folder).getCanonicalPath();
			    	String path = new File(Target).getCanonicalPath();
			    	return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			    }

			    /**
			     * A path is a link when its canonical form is not its folder's canonical form
			     * joined with its name. A path that cannot be resolved counts as a link.
			     */
			    private boolean isLink(String Path) {
			    	try {
			    		File f = new File(Path);
			    		// The parent is made canonical but the name is kept as given, so only a
			    		// link in the last part of the path makes the two differ. Example: if /t/l
			    		// links to /x, the canonical path is /x while the joined form is /t/l.
			    		return !f.getCanonicalPath().equals(new File(f.getParentFile().getCanonicalFile(), f.getName()).getPath());
			    	} catch (IOException e) {
			    		return true;
			    	}
			    }

			    //Crea Directory Vuote in QualsiasiPunto
			    protected void buildDirectory(String entryName) throws IOException {
			    
			    // Splitting on "/" drops empty parts, and the result starts with "/" only when the
			    // name does. For example, "/tmp//out/x" becomes "/tmp/out/x/", and a relative name
			    // or one starting with a drive letter stays as it is.
			    StringTokenizer st = new StringTokenizer(entryName, "/"); 
			    // The count is taken first because the loop below consumes the tokens one by one.
			    int levels = st.countTokens();
			    StringBuffer directory = new StringBuffer();
			    
			    if (entryName.startsWith("/")) directory.append("/");
			    
			    for (int i = 0; i < levels; i++) {
			    	
			    directory.append((st.nextToken() + "/"));
			    	
			    }
			    	File newDir = new File(directory.toString());
			    	// mkdirs creates every missing level; its boolean result is not read, so the
			    	// method ends the same whether the folder was made, already existed or could
			    	// not be created.
			    	newDir.mkdirs();
			    }

			    /**
			     * Returns 1 once buildDirectory returns without throwing; the folder is not looked
			     * at afterwards.
			     */
			    public int MakeDirectory(String FullPath)
				{
			    	int ret = 0;
		    		
			    	try
			    	{
			    		buildDirectory(FullPath);
			    		ret = 1;
			    	}
			    	catch (IOException Ex )
			    	{
			    		System.out.println("Error in MakeDirectory: " + Ex.getMessage());
			    	}
			    	
			    	return ret;
			    	
				}
			    
			    /**
			     * Only regular files directly in SourceDir are moved; subfolders stay where they
			     * are. A rename that fails stops the run and gives 0.
			     */
			    public int MoveFiles(String SourceDir, String TargetDir) {
			        int status;
			        
			        try {
			            
			        	String FileList = GetFileList(SourceDir);
			            StringTokenizer Token = new StringTokenizer(FileList, "|");
			            String Ex = "";
			            String Ex2 = "";
			        	if (!SourceDir.endsWith("/")) Ex = "/";
			        	if (!TargetDir.endsWith("/")) Ex2 = "/";
			            while (Token.hasMoreTokens()) {
			                String CurFile = Token.nextToken();
			            	File Move = new File(SourceDir+Ex + CurFile);
					        // renameTo reports failure as false rather than with an exception, so
					        // it is turned into an IOException to stop the loop; files moved
					        // before the failure stay moved.
					        if (!Move.renameTo( new File(TargetDir+Ex2 + CurFile))) throw new IOException("Cannot move " + CurFile);
			                
			            }
			            status = 1;
			        } catch (Exception ex) {
			            System.out.println("Errore in MoveFiles: "+ex.getMessage());
			            status = 0;
			        }
			        return status;
			    }

			    /**
			     * Copies first and deletes the source only when the copy returned 1, so a failed
			     * copy leaves the source in place; the result is 0 from the copy or the delete's
			     * own result.
			     */
			    public int MoveFile(String SourceDirAndFile, String TargetDirAndFile) {
			        
			    	int ret = 0;
			    	
			    	ret = CopyFile(SourceDirAndFile, TargetDirAndFile);
			    	if (ret==1) ret=DeleteFile(SourceDirAndFile); 
			    	
			    	return ret;
			    }
			    
			    /**
			     * Deletes each plain file of Path whose name contains Filter, going on past a
			     * failure, and returns 0 when any delete failed; subfolders are not touched.
			     */
			    public int DeleteFiles(String Path, String Filter){
			        
			    	String FileList = GetFileList(Path, Filter);
			    	String Ex = "";
			    	
			    	if (!Path.endsWith("/") && !Path.endsWith("\\")) Ex = "/";
		            
		            StringTokenizer Token = new StringTokenizer(FileList, "|");
			        int ret = 1;
			    	
		            while (Token.hasMoreTokens()) {
		                
		            	String CurFile = Token.nextToken();
		            	if (DeleteFile(Path + Ex + CurFile) == 0) ret=0;
		            }
		            
			    	return ret;
			    
			    }
			    
			    /**
			     * Gives 1 only when File.delete reports success; a missing file or a folder that
			     * is not empty gives 0, as does a caught exception such as a SecurityException.
			     */
			    public int DeleteFile(String PathAndFile) {
			       
			    	int i=1;
					try {
			             
			        	File file = new File(PathAndFile);
			        	if (file.delete()) {
			        		
			            } else {
			            	i=0;
			            }
			        } catch (Exception Ex) {
			        	System.out.println("Errore in DeleteFile: "+Ex.getMessage());
			        	i=0;
			        }
			    	
			    	return i;
			    }
			    
			    /**
			     * Empties StartPath depth first: each subfolder is emptied and then removed, and
			     * this level's plain files are deleted only when every subfolder was removed.
			     * StartPath itself stays. Returns 1 when everything below it is gone, 0 otherwise.
			     */
			    private int RecursiveDelTree(String StartPath)
			    {
			    	String Ex = "";
			    	if (StartPath.endsWith("/")) Ex = "";
			    	else if (!StartPath.endsWith("/")) Ex = "/";
			    	
			    	// Subfolders come before files and each is emptied before its own delete,
			    	// because File.delete removes only an empty folder.
			    	String DirList = GetDirList(StartPath);
			    	StringTokenizer TokenDir = new StringTokenizer(DirList, "|");
			    	int status=1;
			    	
			    	while (TokenDir.hasMoreTokens())
			    	{
			    		String CurDir = TokenDir.nextToken();
			    		// A link to a folder is only unlinked: the folder it leads to may lie outside
			    		// the tree. A failure stays in status, so a later success does not hide it.
			    		int DirStatus = isLink(StartPath+Ex+CurDir) ? 1 : RecursiveDelTree(StartPath+Ex+CurDir);
			    		if (DirStatus == 1) DirStatus = DeleteFile(StartPath+Ex+CurDir);
			    		if (DirStatus == 0) status = 0;
			    	}
			    		
		            String FileList = GetFileList(StartPath);
		            StringTokenizer Token = new StringTokenizer(FileList, "|");
		            
		            if (status == 1)
		            {
		            	while (Token.hasMoreTokens())
		            	{
		            		String CurFile = Token.nextToken();
		            		if (DeleteFile(StartPath+Ex+CurFile) == 0) status = 0;
		            	}
		            }
		            
		            
		            return status;
			    }
			    
			    
			    /**
			     * Empties StartPath but keeps the folder itself.
			     */
			    public int DeleteTree(String StartPath){
			        
			    	return DeleteTree(StartPath, false);
			    	
			    }
			    
			    /**
			     * With RemoveFolder set, the emptied StartPath is removed only when emptying it
			     * fully succeeded; otherwise the tree's result is returned.
			     */
			    public int DeleteTree(String StartPath, boolean RemoveFolder)
			    {
			    	
			    	int ret=0;
			    	
			    	ret = RecursiveDelTree(StartPath);
			    	
			    	if (ret==1 && RemoveFolder==true) ret=DeleteFile(StartPath);
			    	
			    	return ret;
			    }
			    
			    /**
			     * Doubles every single quote, the form a quote takes inside an SQL string literal:
			     * "l'ora" becomes "l''ora". Text without a quote is returned as the same object.
			     */
			    public static String cambiaApici(String aps) {          
			        String ret=null; 
			        if (aps.indexOf("'") != -1 ) { 
			           int lunghezza = aps.length(); 
			           String raddoppiato = ""; 
			           for (int i = 0; i <lunghezza; i++) { 
			              String car = aps.substring(i,i+1); 
			              if (car.equals("'")) 
			                  raddoppiato = raddoppiato+ "''";
			              else 
			                  raddoppiato = raddoppiato+ car; 
			           }      
			           ret=raddoppiato;          
			        }    
			        else 
			           ret=aps;                
			        return(ret); 
			     }
			    
			    /**
			     * Replaces the matches of searchFor found left to right without overlap, in two
			     * passes: the first counts them to size the buffer exactly, the second copies the
			     * text between matches followed by replaceWith. Example: replacing "aa" with "b"
			     * in "aaa" finds one match at 0 and gives "ba".
			     */
			    public static String replace(String searchFor, String replaceWith, String searchInto) { 
			        int count = 0; 
			        int i = 0; 
			        while ((i = searchInto.indexOf(searchFor, i)) != -1) { 
			            count++; 
			            i += searchFor.length(); 
			        } 
			        StringBuffer sb = new StringBuffer(searchInto.length() +  
			              (replaceWith.length() - searchFor.length()) * count); 
			        i = 0; 
			        int j = 0;  // start of last non-matched portion 
			        while ((i = searchInto.indexOf(searchFor, i)) != -1) { 
			            sb.append(searchInto.substring(j, i)).append(replaceWith); 
			     	    i += searchFor.length(); 
			            j = i; 
			        } 
			        // Adds the text after the last match, or the whole input when there was no
			        // match.
			        sb.append(searchInto.substring(j)); 
			        return sb.toString(); 
			      }

			    /**
			     * Returns the first listed file of PathSearchFor whose name starts with StartsWith
			     * and ends with EndsWith, both ignoring case, or IfNotFound when none does. The
			     * listing is already cut to names containing EndsWith with its case, and the
			     * suffix test then keeps only names that also end with it. Example: with "rep" and
			     * ".csv", "Report_1.csv" matches.
			     */
			    public String GetFileName(String PathSearchFor, String StartsWith, String EndsWith, String IfNotFound) {
			        
			         String ElencoFiles = GetFileList(PathSearchFor, EndsWith);
			         StringTokenizer Token = new StringTokenizer(ElencoFiles, "|");
			         String CurrentFile;
			         String MatchFile = "";
			         
			         while (Token.hasMoreTokens()){
			             CurrentFile = Token.nextToken();
			             // Requiring a name longer than both patterns keeps both substring calls
			             // in range, and a name equal to a pattern never matches.
			             if (CurrentFile.length() > EndsWith.length() && CurrentFile.length() > StartsWith.length()) {
			                 if (CurrentFile.substring(0,StartsWith.length()).equalsIgnoreCase(StartsWith) && CurrentFile.substring(CurrentFile.length()-EndsWith.length()).equalsIgnoreCase(EndsWith)) {
			                     MatchFile = CurrentFile;
			                     break;
			                 }
			             }
			         }
			         if (MatchFile.equals("")) MatchFile = IfNotFound;
			         return MatchFile;
			     }
			    
			    /**
			     * Same search over the unfiltered list, returning the match joined to
			     * PathSearchFor; IfNotFound is joined to the folder as well, so the result is
			     * always a path.
			     */
			    public String GetFileNameAndPath(String PathSearchFor, String StartsWith, String EndsWith, String IfNotFound) {
			        
			         String ElencoFiles = GetFileList(PathSearchFor);
			         StringTokenizer Token = new StringTokenizer(ElencoFiles, "|");
			         String CurrentFile;
			         String MatchFile = "";
			         String Ex="";
			         
			         if (!PathSearchFor.endsWith("/"))Ex ="/";
			         
			         while (Token.hasMoreTokens()){
			             CurrentFile = Token.nextToken();
			             if (CurrentFile.length() > EndsWith.length() && CurrentFile.length() > StartsWith.length()) {
			                 if (CurrentFile.substring(0,StartsWith.length()).equalsIgnoreCase(StartsWith) && CurrentFile.substring(CurrentFile.length()-EndsWith.length()).equalsIgnoreCase(EndsWith))
			                 {
			                     MatchFile = PathSearchFor + Ex + CurrentFile;
			                     break;
			                 }
			             }
			         }
			         if (MatchFile.equals("")) MatchFile = PathSearchFor + Ex + IfNotFound;
			         
			         return MatchFile;
			     }
			    
			    /**
			     * Reads the whole source into one array sized from its length, then writes it to
			     * the target, creating or overwriting it. A missing source fails before the target
			     * is opened; any exception gives 0.
			     */
			    public int CopyFile(String SourceDirAndFile, String TargetDirAndFile) {
			        int status;
					
					try {
					    File file;
					    byte[] buffer = null;
					    file = new File(SourceDirAndFile);
					    buffer = new byte[(int)file.length()];
					    BufferedInputStream input = new BufferedInputStream(new FileInputStream(SourceDirAndFile));
					    input.read(buffer, 0, buffer.length);
					    input.close();
					    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(TargetDirAndFile));
					    output.write(buffer, 0, buffer.length);
					    output.flush();
					    output.close();
					    status = 1;
					} catch (Exception e) {
					    System.out.println("Errore in CopyFile: "+e.getMessage());
					    status = 0;
					}
					  
			        return status;
			    }

			    /**
			     * Creates only the last level of Folder with mkdir, so its parent must already
			     * exist; 1 is returned whenever no exception occurs, also when Folder already
			     * exists.
			     */
			    public int CreateFolder(String Folder) {
			        int status = 0;
				     try {
				    	 
				      if (!IsDir(Folder)) {
				       File f = new File(Folder);
				       if (!f.exists() ) {
				        f.mkdir();
				       } 
				      }
				      status = 1;
				     } catch (Exception Ex) {
				      System.out.println("Error in Create Folder: " + Ex.getMessage());
				      status = 0;
				     }
				     return status;
				    }

			    public int WriteLogFile(String FileName, String Message) {
					    String newLine=System.getProperty("line.separator");
					    int result=1;
					    try {	    	
					    	// Opening in "rw" mode creates the file when missing, and seeking to
					    	// its current length makes each call append after the existing text.
					    	RandomAccessFile logFile = new RandomAccessFile(new File(FileName),"rw");
					        logFile.seek(logFile.length());
					        // writeBytes keeps only the low eight bits of each char, so the
					        // message is written one byte per character.
					        logFile.writeBytes(Message + newLine);
					        logFile.close();
					    } catch(IOException e) {
					    	System.out.println("Error while opening log file : " + FileName + "\n" + e);
					    	result=0;
					    }
					    return result;
					}
			    
			    /**
			     * Rounds through the text form of the float and parses the result back. Example:
			     * 2.345f becomes "2.345", the trailing 5 rounds "2.34" up to "2.35", and the
			     * result is 2.35f.
			     */
			    public float FormatNumber(float Num, int Decimali){
			    
					    // toPlainString writes out what Float.toString gives in exponent form ("1.0E-4").
					    return Float.parseFloat(FormatNumber(new BigDecimal(Float.toString(Num)).toPlainString(), Decimali));
				
			    }
				/**
				 * Integer text only gains zero decimals, so the result equals Num; for example, 5
				 * with 2 passes through "5.000" and "5.00" back to 5.
				 */
				public int FormatNumber(int Num, int Decimali){
					    
					    // The formatted text can have a decimal point ("5.00"), so it is read as a decimal.
					    return new BigDecimal(FormatNumber(Integer.toString(Num), Decimali)).intValue();
				
			    }
				
				/**
				 * Same path as the int form, so the result also equals Num.
				 */
				public long FormatNumber(long Num, int Decimali){
					 
				    return new BigDecimal(FormatNumber(Long.toString(Num), Decimali)).longValue();
			
				}
				/**
				 * Double counterpart of the float form. Example: 1.005 with 2 gives "1.005", the
				 * trailing 5 rounds "1.00" up to "1.01", and that text is parsed back.
				 */
				public double FormatNumber(double Num, int Decimali){
					 
				    return Double.parseDouble(FormatNumber(new BigDecimal(Double.toString(Num)).toPlainString(), Decimali));
			
				}
				
				/**
				 * The number is padded with zeros and cut to Decimali+1 decimals, and the extra
				 * digit then decides the rounding: 5 or above rounds up. Example: "2.567" with 2
				 * gives "2.567", and the trailing 7 rounds up, so the result is "2.57". "3.14159"
				 * with 2 gives "3.141", which becomes "3.14". With 0 decimals the point is dropped:
				 * "2.7" gives "3".
				 */
				public String FormatNumber(String Num, int Decimali) {
			        String ret="";
			        // The mark may be "," or "."; its position fixes how much is kept: the integer
			        // part, the mark, Decimali digits and one extra digit for rounding, with the
			        // appended zeros supplying any missing digits.
			        if (Num.replace(',','.').indexOf(".")!=-1) {
			            ret=(Num+"0000000000000000000000").substring(0, Num.replace(',','.').indexOf(".")+(1+Decimali)+1);
			        } else {
			            // With no mark, ".0…" is appended, so "7" with 1 decimal is cut to "7.00"
			            // before rounding.
			            ret=(Num+".0000000000000000000000").substring(0, Num.length()+(1+Decimali)+1);
			        }
			        // With no decimals the point goes, so the extra digit follows the units digit.
			        if (Decimali==0) ret = ret.substring(0,ret.length()-2) + ret.substring(ret.length()-1);
					
					if (ret.endsWith(".")) {
						
						ret = ret.substring(0,ret.length()-1);
					
					} else {
						
						if (new Integer(ret.substring(ret.length()-1)).intValue()>=5)
						{
						
							String intAfterFormat = ret.substring(0,ret.length()-1);
							// intInteger is the last kept digit; for "2.567" with 2 the kept text
							// is "2.56" and the digit 6 becomes 7.
							int intInteger = new Integer(intAfterFormat.substring(intAfterFormat.length()-1)).intValue();
							intInteger++;
				            if (intInteger == 10)
				            {
				                // Each 9 at the end turns to 0 and the carry moves left, past the
				                // point, to the first other digit; with none left a 1 goes in front.
				                int i = intAfterFormat.length()-1;
				                while (i>=0 && "9.,".indexOf(intAfterFormat.charAt(i))!=-1) i--;
				                // Example: "19.99" rounding up stops at the "1", turns "9.99" into
				                // "0.00" and gives "20.00". A leading sign stays in front: "-9.9"
				                // becomes "-10.0".
				                String Zeros = intAfterFormat.substring(i+1).replace('9','0');
				                if (i>=0 && Character.isDigit(intAfterFormat.charAt(i))) intAfterFormat=intAfterFormat.substring(0,i)+(char)(intAfterFormat.charAt(i)+1)+Zeros;
				                else intAfterFormat=intAfterFormat.substring(0,i+1)+"1"+Zeros;
				            } else {
				                // With no carry only the last character changes: "2.56" becomes
				                // "2.57".
				                intAfterFormat=intAfterFormat.substring(0,intAfterFormat.length()-1)+intInteger;
				            }
							ret=intAfterFormat;
							
						} else {
							
							ret = ret.substring(0,ret.length()-1);
							
						}
						
					}
					
					
			        return ret;
			        
			    
				}

				/**
				 * Rounds Num with the String form, sets the decimal mark to CarDecimali and, when
				 * CarPunteggiatura is not empty, puts it after every three digits of the integer
				 * part counting from the units. Text containing an uppercase "E" comes back
				 * unchanged. Example: "1234567.891" with 2, "." and "," gives "1.234.567,89".
				 */
				public String FormatNumber(String Num, int Decimali, String CarPunteggiatura, String CarDecimali) {
				       
			        String ret="";
			        String st = Num;
					if (st.indexOf("E") == -1) 
			        {
			        	ret=FormatNumber(st, Decimali);
			        
			        	// With zero decimals the rounded text has no mark left, so nothing is
			        	// replaced.
			        	if (Decimali>0)
			        	{        	
			        		// Whichever mark the input used, "," or ".", becomes CarDecimali.
			        		ret=ret.replace(',',CarDecimali.charAt(0));
				        	ret=ret.replace('.',CarDecimali.charAt(0));
			        	}
			        	
			        	if (!CarPunteggiatura.equals(""))
			        	{
			        		st="";
			        		// Only the part before CarDecimali is grouped; reversing it lets the
			        		// separator follow every third digit from the units, and the i <
			        		// length test keeps one from landing in front of the first digit.
			        		String intReversed = reverseString(ret.indexOf(CarDecimali)!=-1?ret.substring(0,ret.indexOf(CarDecimali)):ret);
			        				        		
			        		for (int i=1; i<=(intReversed.length()); i++)
			        		{
			        			st = st + intReversed.substring(i-1,i);
			        			if (i%3==0 && i<intReversed.length()){st = st + CarPunteggiatura;}
			        		}
			        		st=reverseString(st);
			        		
			        		// The decimal part, mark included, is joined back unchanged.
			        		ret = st + (ret.indexOf(CarDecimali)!=-1?ret.substring(ret.indexOf(CarDecimali)):"");
			        		 
			        		
			        	}
			        	
			        	Num = ret;
			        	
			        }
			        
			        // Num now holds the formatted text, or the original input when it contained
			        // "E".
			        return Num;
			        
			    
			    	
			    }
				
				/**
				 * Builds the reversed text one character at a time, starting from the end: "abc"
				 * gives "cba".
				 */
				public String reverseString(String st){
				    
					String res="";
					int i=0;
					
					for (i=0; i<st.length(); i++)
					{
						res = res + st.substring(st.length()-i-1,st.length()-i);
						
					}
				    return res;
			        
			    
			    	
			    }
				
			    /**
			     * Accepts a name when it contains filter anywhere, with its case; an empty filter
			     * accepts every name. The filtered GetFileList passes it to File.list.
			     */
			    class DirFilter implements FilenameFilter {
					    
				    String filter;
					    
				    DirFilter( String filter ) { this.filter = filter; }
					    
				    public boolean accept(File dir, String name) {
				        // Only the last part of name is tested, which for the bare names File.list
				        // passes is the name itself.
				        String f = new File(name).getName();
				        return f.indexOf(filter)!=-1;
				    }
				}

}
