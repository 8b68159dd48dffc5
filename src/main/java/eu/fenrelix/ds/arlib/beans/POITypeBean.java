package eu.fenrelix.ds.arlib.beans;

/**
 * One POI type from the <Type> element of the POI XML: its id, its description and its sort
 * order (kept as the text the XML gives).
 */
public class POITypeBean {
	int idType;
	String description;
	String ordinamento;

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrdinamento() {
		return ordinamento;
	}

	public void setOrdinamento(String ordinamento) {
		this.ordinamento = ordinamento;
	}

}
