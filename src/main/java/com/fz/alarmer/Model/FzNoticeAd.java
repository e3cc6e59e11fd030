/*
 * Plain bean with a notice's or ad's display fields and no logic. Which kind it is, notice or ad,
 * is not a field of this class.
 */
package com.fz.alarmer.Model;

import java.util.Date;

/**
 * A notice (type "notice") or a home-page ad (type "ad"): its title, date, picture and the page
 * it opens.
 */
public class FzNoticeAd {
	private String title;
	/**
	 * getCreateDate returns this same mutable Date, so changing the returned object changes the
	 * bean.
	 */
	private Date createDate;
	private String mainPicUrl;
	private String targetUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getMainPicUrl() {
		return mainPicUrl;
	}

	public void setMainPicUrl(String mainPicUrl) {
		this.mainPicUrl = mainPicUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
