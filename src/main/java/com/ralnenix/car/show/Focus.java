/*
 * Carries one slide of the exhibition carousel: the folder and file name of its image, filled from
 * the focus list.
 */
package com.ralnenix.car.show;

/**
 * 轮转图（车展焦点图片）
 */
public class Focus {

	/** 图片所在目录 */
	private String folderName;
	/** 图片文件名 */
	private String thumb;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

}
