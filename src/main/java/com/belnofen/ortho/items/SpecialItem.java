package com.belnofen.ortho.items;

/**
 * Neither constructor sets menuID or caption, which stay 0 and "" until setMenuID or setCaption
 * is called.
 */
public class SpecialItem {
	private int menuID;
	private int itemID = 0;
	private String title = "", content = "", fileExt = "", link = "", caption = "";
	
	/**
	 * The link stays "" with this constructor.
	 */
	public SpecialItem(int itemID, String title, String content, String fileExt){
		this.itemID = itemID;
		this.title = title;
		this.content = content;
		this.fileExt = fileExt;		
	}
	
	public SpecialItem(int itemID, String title, String content, String fileExt, String link){
		this.itemID = itemID;
		this.title = title;
		this.content = content;
		this.fileExt = fileExt;
		this.link = link;
	}

	/**
	 * @return the itemID
	 */
	public int getID() {
		return itemID;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

  /**
   * @return the fileExt
   */
  public String getFileExt() {
    return fileExt;
  }

  /**
   * @return the menuID
   */
  public int getMenuID() {
    return menuID;
  }

  /**
   * @param menuID the menuID to set
   */
  public void setMenuID(int menuID) {
    this.menuID = menuID;
  }

  /**
   * @return the caption
   */
  public String getCaption() {
    return caption;
  }

  /**
   * @param caption the caption to set
   */
  public void setCaption(String caption) {
    this.caption = caption;
  }

}
