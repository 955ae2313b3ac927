/*
 * Mutable holder for one gamification entry: display texts, image URLs, a points count, a lock
 * flag and an optional section header. It has only getters and setters, with no checks, so any
 * field may be null.
 */
package com.zalmefen.connect.gamification.model;

public class GamificationItem {

	private String thumbnailUrl;
	/**
	 * This single flag backs both isUnlocked and isLocked; setLocked stores the inverse, so
	 * setLocked(true) makes isUnlocked() return false.
	 */
	private boolean unlocked;
	private String imageUrl;
	private String subtitle;
	private String caption;
	private String name;
	/**
	 * Also read and written through getSmiles and setSmiles; setSmiles(5) followed by getPoints()
	 * gives 5.
	 */
	private int points;
	private String description;
	private String slug;
	/**
	 * Empty for no header; "false" heads the unlocked rows, any other value the locked ones.
	 */
	private String sectionHeader;
	private String lockDetail;

	public String getName() {
		return name;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getPoints() {
		return points;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription(){
		return description;
	}

	public boolean isLocked() {
		return !unlocked;
	}

	public void setLocked(boolean locked) {
		this.unlocked = !locked;
	}

	/**
	 * A badge's smiles are its points.
	 */
	public int getSmiles() {
		return points;
	}

	public void setSmiles(int smiles) {
		this.points = smiles;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getSectionHeader() {
		return sectionHeader;
	}

	public void setSectionHeader(String sectionHeader) {
		this.sectionHeader = sectionHeader;
	}

	public void setLockDetail(String lockDetail) {
		this.lockDetail = lockDetail;
	}
}
