package de.lanritro.integration.adapter.filesystem;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One file or directory as the operations "Exists" and "List Folder" report it; written as an
 * "Entry" element, alone or inside "Entries".
 */
@XmlRootElement(name = "Entry")
@XmlAccessorType(XmlAccessType.FIELD)
public class EntryElement {

	/**
	 * With field access, JAXB writes these private fields as child elements named after them, in
	 * this order.
	 */
	private String name;
	private boolean directory;
	private String creationTime;
	private String lastModifiedTime;
	private String path;

	/**
	 * No-argument constructor is required by JAXB; it also stands for a path that was not found.
	 */
	public EntryElement() {}

	/**
	 * An Entry built with the empty constructor has every field null and directory false, so it is
	 * written with no name element.
	 */
	public EntryElement(String name, boolean directory, String creationTime, String lastModifiedTime, String path) {
		this.name = name;
		this.directory = directory;
		this.creationTime = creationTime;
		this.lastModifiedTime = lastModifiedTime;
		this.path = path;
	}

}
