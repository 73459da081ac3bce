package jp.brilavia.android;

import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Sidecar record of a cached download: the image name, the files the cached blob holds and
 * the cache revision (hash) it was written at. CacheInfoGen reads and writes it.
 */
@JsonModel
public class CacheInfo {
	String imageName;
	List<String> files = new ArrayList<String>();
	long hash;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public long getHash() {
		return hash;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}
}
