/*
 * Wraps a list of EntryElement values so JAXB, reading fields directly, marshals it as one Entries
 * root element with an Entry child per list element; List Folder returns it.
 */
package de.lanritro.integration.adapter.filesystem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entries")
@XmlAccessorType(XmlAccessType.FIELD)
public class EntriesListWrapper {

	@XmlElement(name = "Entry")
	private List<EntryElement> entries = new ArrayList<>();

	public EntriesListWrapper() {};
	public EntriesListWrapper(List<EntryElement> entries) { this.entries = entries; };

	public List<EntryElement> getEntries() {
		return entries;
	}

	public void setEntries(List<EntryElement> entries) {
		this.entries = entries;
	}

}
