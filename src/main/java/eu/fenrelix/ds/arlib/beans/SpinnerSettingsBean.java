/*
 * Groups display options handed to a spinner loader: a simple-mode flag, a flag and text for an
 * empty first row, and three text colors. Accessors store and return values without any checks.
 */
package eu.fenrelix.ds.arlib.beans;

public class SpinnerSettingsBean {
	boolean spinnerSimple;
	boolean primaRigaVuota;
	/**
	 * Starts as the empty string, so the getter returns non-null text unless null is set
	 * explicitly.
	 */
	String testoPrimaRigaVuota = "";
	/**
	 * MultiSpinner fills all three color fields with color resource ids, not packed color values.
	 */
	int colorTestoDropdown;
	int colorTestoSpinnerPrimaRiga;
	int colorTestoSpinnerSelezionato;

	public boolean isSpinnerSimple() {
		return spinnerSimple;
	}

	public void setSpinnerSimple(boolean spinnerSimple) {
		this.spinnerSimple = spinnerSimple;
	}

	public boolean isPrimaRigaVuota() {
		return primaRigaVuota;
	}

	public void setPrimaRigaVuota(boolean primaRigaVuota) {
		this.primaRigaVuota = primaRigaVuota;
	}

	public String getTestoPrimaRigaVuota() {
		return testoPrimaRigaVuota;
	}

	public void setTestoPrimaRigaVuota(String testoPrimaRigaVuota) {
		this.testoPrimaRigaVuota = testoPrimaRigaVuota;
	}

	public int getColorTestoDropdown() {
		return colorTestoDropdown;
	}

	public void setColorTestoDropdown(int colorTestoDropdown) {
		this.colorTestoDropdown = colorTestoDropdown;
	}

	public int getColorTestoSpinnerSelezionato() {
		return colorTestoSpinnerSelezionato;
	}

	public void setColorTestoSpinnerSelezionato(int colorTestoSpinnerSelezionato) {
		this.colorTestoSpinnerSelezionato = colorTestoSpinnerSelezionato;
	}

	public int getColorTestoSpinnerPrimaRiga() {
		return colorTestoSpinnerPrimaRiga;
	}

	public void setColorTestoSpinnerPrimaRiga(int colorTestoSpinnerPrimaRiga) {
		this.colorTestoSpinnerPrimaRiga = colorTestoSpinnerPrimaRiga;
	}
}
