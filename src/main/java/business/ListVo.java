/*
 * Plain mutable holder for an article's title and page address; both fields stay null until their
 * setters are called.
 */
package business;

/**
 * One article of a category: its title and the address of its page.
 */
public class ListVo {
	private String strTitle;
	private String strUrl;

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getStrUrl() {
		return strUrl;
	}

	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}
}
