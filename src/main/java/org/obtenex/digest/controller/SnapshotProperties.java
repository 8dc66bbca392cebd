/*
 * Pairs an image file with the message key of its tooltip, for one snapshot.
 */
package org.obtenex.digest.controller;

public class SnapshotProperties {

	private String imgFile;
	private String hintText;
	
	public SnapshotProperties(String imgFile, String hintText) {
		this.imgFile = imgFile;
		this.hintText = hintText;
	}
	
	public String getImgFile() {
		return imgFile;
	}
	
	public String getHintText() {
		return hintText;
	}
}
