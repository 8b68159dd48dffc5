/*
 * Integer codes for point and lift types. Point types 1 to 25 are matched against id_pointtype,
 * 3434 selects activity loading, -1 marks synthesized ski-area entries, and the 30000-range values
 * are lift-type IDs.
 */
package eu.fenrelix.ds.arlib.poi;

public class POITypes {

    /**
     * Only types 1 and 2 get their own branch in POILoader, which picks their icons by lift type;
     * every other point type uses the default branch.
     */
    public static final int POI_TYPE_ID_IMPIANTO = 1;
    public static final int POI_TYPE_ID_MONTAGNA = 2;
    public static final int POI_TYPE_ID_RIFUGIO = 3;
    public static final int POI_TYPE_ID_SCUOLA_SCI = 4;
    public static final int POI_TYPE_ID_AFFITTO_SCI = 5;
    public static final int POI_TYPE_ID_NEGOZIO_SPORT = 6;
    public static final int POI_TYPE_ID_ALBERGO = 7;
    public static final int POI_TYPE_ID_BANCA_BANCOMAT = 8;
    public static final int POI_TYPE_ID_BAR_PUB = 9;
    public static final int POI_TYPE_ID_FARMACIA = 10;
    public static final int POI_TYPE_ID_OSPEDALE = 11;
    public static final int POI_TYPE_ID_PARCHEGGIO = 12;
    public static final int POI_TYPE_ID_RISTORANTE = 13;
    public static final int POI_TYPE_ID_BENZINAIO = 14;
    public static final int POI_TYPE_ID_SUPERMERCATO = 15;
    public static final int POI_TYPE_ID_INFORMAZIONI = 16;
    public static final int POI_TYPE_ID_CARABINIERI = 17;
    public static final int POI_TYPE_ID_CHIESA = 18;
    public static final int POI_TYPE_ID_UFFICIO_POSTALE = 19;
    public static final int POI_TYPE_ID_DOTTORE = 20;
    public static final int POI_TYPE_ID_UFFICIO_SKIPASS = 21;
    public static final int POI_TYPE_ID_MUNICIPIO = 22;
    public static final int POI_TYPE_ID_SCI_DI_FONDO = 23;
    public static final int POI_TYPE_ID_SKI_BUS = 24;
    public static final int POI_TYPE_ID_PATTINAGGIO_GHIACCIO = 25;

    /**
     * The loader compares this value in string form, and it also stores it as the lift type of
     * activity beans.
     */
    public static final int POI_TYPE_ACTIVITY = 3434;
    /**
     * Stored in idLiftType, not as a point type, to mark the per-area entries the loader
     * synthesizes.
     */
    public static final int POI_TYPE_ID_SKI_AREA = -1;

    /**
     * Lift-type IDs, matched against id_lifttype: 0 stands apart, and the rest run consecutively
     * from 30000 to 30007.
     */
    public static final int LIFT_TYPE_ID_MONTAGNA = 0;
    public static final int LIFT_TYPE_ID_ASCENSORE_INCL = 30000;
    public static final int LIFT_TYPE_ID_CABINOVIA_AA = 30001;
    public static final int LIFT_TYPE_ID_FUNIVIA = 30002;
    public static final int LIFT_TYPE_ID_MANOVIA = 30003;
    public static final int LIFT_TYPE_ID_SCIOVIA = 30004;
    public static final int LIFT_TYPE_ID_SEGGIOVIA_12 = 30005;
    public static final int LIFT_TYPE_ID_SEGGIOVIA_34 = 30006;
    public static final int LIFT_TYPE_ID_SEGGIOVIA_AA = 30007;
}
