/*
 * Date helpers for the media lists: formatting and parsing, day-distance buckets, and two list
 * sorters. picSort and sort2 treat each item's createtime as holding seconds. They turn it into a
 * Date by multiplying by 1000 and shifting back eight hours, the same conversion getSimpleTime
 * applies. Each sorter splits local items from the rest, sorts each part newest first, then walks
 * the merged list and opens a new titled section whenever the day changes (or, for older videos,
 * the month). isEqualsDay and isEqualsMonth compare calendar fields in the default time zone, and
 * getIntTime2 gives whole elapsed days for the video grouping.
 */
package com.quarivik.pone.utils;

import android.content.Context;

import com.quarivik.pone.R;
import com.quarivik.pone.data.VideoItemType;
import com.quarivik.tasks.TaskPictureFileInfo;
import com.quarivik.tasks.TaskVideoFileInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UtilsDate {

	/**
	 * Moves the day field back by x on a lenient Calendar, so crossing a month or year boundary
	 * rolls over into the earlier month; a negative x gives a later date. The result is yyyy/MM/dd
	 * in the default time zone.
	 */
	public static String getDateBefore(int x){
		Date curDate = new Date(System.currentTimeMillis());
		Calendar now =Calendar.getInstance();
		now.setTime(curDate);   
		now.set(Calendar.DATE,now.get(Calendar.DATE)-x); 
		Date date =now.getTime();   
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		return format.format(date);
	}

	/**
	 * Takes a Date whose getTime() value is a count of seconds, not milliseconds; e.g. a value of
	 * 86400 becomes 86400000 ms minus 28800000, i.e. 16 hours after the epoch, before formatting
	 * as yyyy/MM/dd.
	 */
	public static String getSimpleTime(Date date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// createtime holds seconds; shift by -8 hours
		Date date1 = new Date(date.getTime()*1000-28800000);

		return format.format(date1);
	}
	/**
	 * Counts how many calendar days back the item lies: the yyyy/MM/dd string from getSimpleTime
	 * is rebuilt as local midnight of that day and subtracted from now. E.g. an item from
	 * yesterday, checked at 10:00, gives 86400 + 36000 = 122400 seconds, which is bucket 1;
	 * anything a week or more back is capped at 7.
	 */
	public static int getIntTime(Date date) {
		String simpleTime = getSimpleTime(date);
		Calendar c = Calendar.getInstance();
		Date today = c.getTime();
		String[] temp = simpleTime.split("/");
		int year = Integer.parseInt(temp[0]);
		int month = Integer.parseInt(temp[1]);
		int day = Integer.parseInt(temp[2]);
		// The deprecated constructor takes years since 1900 and a zero-based month, hence the two
		// offsets.
		Date otherDay = new Date(year - 1900, month - 1, day);
		long seconds = (today.getTime() - otherDay.getTime()) / 1000;
		int i = 0;
		if (seconds < 86400) {
			i = 0;
		} else if (seconds < 172800) {
			i = 1;
		} else if (seconds < 259200) {
			i = 2;
		} else if (seconds < 345600) {
			i = 3;
		} else if (seconds < 432000) {
			i = 4;
		} else if (seconds < 518400) {
			i = 5;
		} else if (seconds < 604800) {
			i = 6;
		} else {
			i = 7;
		}
		return i;
	}

	
	/**
	 * A null date yields a single space rather than an exception.
	 */
	public static String format(Date date, String pattern) {
		return date == null ? " " : new SimpleDateFormat(pattern).format(date);
	}

	
	public static Date parse(String strDate) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing: out-of-range fields such as month 13 throw ParseException instead of
		// rolling over.
		formatter.setLenient(false);

		return formatter.parse(strDate);
	}
	
	/**
	 * Reorders pictureList in place and returns the same list, so the list must be mutable. Local
	 * items come first, then the rest, each newest first. The first item of each day gets
	 * ifShowDate and a year-month-day title. An empty list comes back empty.
	 */
	public List<TaskPictureFileInfo> picSort(List<TaskPictureFileInfo> pictureList,Context context)
	{
		// Local items are moved aside and have their date flag cleared; the grouping pass below
		// may set it again when one of them starts a section.
		List<TaskPictureFileInfo> localPictureList = new ArrayList<TaskPictureFileInfo>();
		List<TaskPictureFileInfo> all_pictureList = new ArrayList<TaskPictureFileInfo>();
		for (int i = 0; i < pictureList.size(); i++) {
			if (pictureList.get(i).videoItemType == VideoItemType.Local) {
				localPictureList.add(pictureList.get(i));
				pictureList.get(i).ifShowDate = false;
			} else {
				all_pictureList.add(pictureList.get(i));
			}
		}

		TaskPictureFileInfo file = new TaskPictureFileInfo();
		// Bubble sort, descending by createtime; the swap uses strict <, so items with equal times
		// keep their input order.
		TaskPictureFileInfo files[] = localPictureList.toArray(new TaskPictureFileInfo[0]);
		for (int i = 0; i < localPictureList.size(); i++) {
			for (int j = 0; j < localPictureList.size() - i - 1; j++) {
				if ((files[j].createtime).getTime() < (files[j + 1].createtime.getTime())) {
					file = files[j];
					files[j] = files[j + 1];
					files[j + 1] = file;
				}
			}
		}

		// Arrays.asList gives a fixed-size view, which addAll below only reads.
		localPictureList = Arrays.asList(files);

		TaskPictureFileInfo file2 = new TaskPictureFileInfo();
		TaskPictureFileInfo files2[] = all_pictureList
				.toArray(new TaskPictureFileInfo[0]);
		for (int i = 0; i < all_pictureList.size(); i++) {
			for (int j = 0; j < all_pictureList.size() - i - 1; j++) {
				if ((files2[j].createtime).getTime() < (files2[j + 1].createtime
						.getTime())) {
					file2 = files2[j];
					files2[j] = files2[j + 1];
					files2[j + 1] = file2;
				}
			}
		}

		all_pictureList = Arrays.asList(files2);
		// pictureList is rebuilt in place: all local items first, then the others.
		pictureList.clear();

		pictureList.addAll(localPictureList);
		pictureList.addAll(all_pictureList);

		List<List<TaskPictureFileInfo>> sortList = new ArrayList<List<TaskPictureFileInfo>>();
		Date curDateSection = null;
		Date today = new Date(System.currentTimeMillis());
		List<TaskPictureFileInfo> curFileInfoList = null;

		Calendar cal = Calendar.getInstance();
		for (TaskPictureFileInfo fileInfo : pictureList) {
			// Same seconds-to-Date conversion as getSimpleTime, so the section checks and the
			// titles agree on the day.
			Date date = new Date(fileInfo.createtime.getTime() * 1000 - 28800000);

			// curDateSection is compared by reference: once a today section is open it holds the
			// today object, so later today items skip this branch, and the next branch skips them
			// too because isEqualsDay(today, date) holds.
			if (isEqualsDay(date, today) && curDateSection != today) {
				// file is from today
				curFileInfoList = new ArrayList<TaskPictureFileInfo>();
				String year_month = getSimpleTime(fileInfo.createtime);
				String[] temp = year_month.split("/");
				fileInfo.timeTitle = temp[0]+ context.getResources().getString(R.string.year)+temp[1]+context.getResources().getString(R.string.mouth)+temp[2] + context.getResources().getString(R.string.day);
				curDateSection = today;
				fileInfo.ifShowDate = true;
				sortList.add(curFileInfoList);
			} else if ((curDateSection != null && !isEqualsDay(curDateSection,
					date)) || curDateSection == null) {
				// A new day or the very first item opens a section, so curFileInfoList is never
				// null when the item is added at the end of the loop.
				curFileInfoList = new ArrayList<TaskPictureFileInfo>();
				String year_month = getSimpleTime(fileInfo.createtime);
				String[] temp = year_month.split("/");
				fileInfo.ifShowDate = true;
				fileInfo.timeTitle = temp[0]+ context.getResources().getString(R.string.year)+temp[1]+context.getResources().getString(R.string.mouth)+temp[2] + context.getResources().getString(R.string.day);
				curDateSection = date;
				sortList.add(curFileInfoList);
			}
			// Items that open no section join the last one opened; their timeTitle and flag are
			// not changed here.
			curFileInfoList.add(fileInfo);	
		}

		String temp = pictureList.isEmpty() ? null : pictureList.get(0).timeTitle;
		// Blanks middle titles that equal the first item's title; index 0 and the last index are
		// never touched, and with fewer than three items the loop does nothing.
		for (int i = 1; i < pictureList.size() - 1; i++) {
			if (pictureList.get(i)!=null) {
				String temp2 = pictureList.get(i).timeTitle;
				if (temp != null && temp2 != null) {
					if (temp.equals(temp2)) {
						pictureList.get(i).timeTitle = " ";
					}
				}
			}
		}

		return pictureList;
	}
	
	/**
	 * Video counterpart of picSort with the same partition, sort and in-place rebuild, using
	 * isShowTime as the flag. Only the titles differ: today's section uses the today string, items
	 * up to six whole days old get a month-day title for each day, and older ones get a year-month
	 * title for each month.
	 */
	public List<TaskVideoFileInfo> sort2(
			List<TaskVideoFileInfo> mVideoList,Context context) {
		List<TaskVideoFileInfo> localList = new ArrayList<TaskVideoFileInfo>();
		List<TaskVideoFileInfo> all_videoList = new ArrayList<TaskVideoFileInfo>();
		for (int i = 0; i < mVideoList.size(); i++) {
			if (mVideoList.get(i).videoItemType == VideoItemType.Local) {
				localList.add(mVideoList.get(i));
				mVideoList.get(i).isShowTime = false;
			} else {
				all_videoList.add(mVideoList.get(i));
			}
		}
		
		TaskVideoFileInfo file = new TaskVideoFileInfo();
		TaskVideoFileInfo files[] = localList.toArray(new TaskVideoFileInfo[0]);
		for (int i = 0; i <localList.size(); i++) {
			for (int j = 0; j < localList.size() - i - 1; j++) {
				if ((files[j].createtime).getTime() < (files[j + 1].createtime
						.getTime())) {
					file = files[j];
					files[j] = files[j + 1];
					files[j + 1] = file;
				}
			}
		}
		localList = Arrays.asList(files);
		TaskVideoFileInfo file2 = new TaskVideoFileInfo();
		TaskVideoFileInfo files2[] = all_videoList.toArray(new TaskVideoFileInfo[0]);
		for (int i = 0; i <all_videoList.size(); i++) {
			for (int j = 0; j < all_videoList.size() - i - 1; j++) {
				if ((files2[j].createtime).getTime() < (files2[j + 1].createtime.getTime())) {
					file2 = files2[j];
					files2[j] = files2[j + 1];
					files2[j + 1] = file2;
				}
			}
		}

		all_videoList = Arrays.asList(files2);
		mVideoList.clear();
		
		mVideoList.addAll(localList);
		mVideoList.addAll(all_videoList);

		List<List<TaskVideoFileInfo>> sortList = new ArrayList<List<TaskVideoFileInfo>>();

		Date curDateSection = null;
		Date today = new Date(System.currentTimeMillis());
		List<TaskVideoFileInfo> curFileInfoList = null;

		Calendar cal = Calendar.getInstance();
		for (TaskVideoFileInfo fileInfo : mVideoList) {
			Date date = new Date(fileInfo.createtime.getTime() * 1000 - 28800000);

			if (isEqualsDay(date, today) && curDateSection != today) {
				// file is from today
				curFileInfoList = new ArrayList<TaskVideoFileInfo>();
				fileInfo.timeTitle = context.getResources().getString(R.string.today);
				curDateSection = today;
				fileInfo.isShowTime = true;
				sortList.add(curFileInfoList);
			}
			// file is at most six days old: group by day
			else if (getIntTime2(date) <= 6 && curDateSection != null && !isEqualsDay(curDateSection,date) || curDateSection == null) {
				// && binds tighter than ||, so this reads: (at most six days old and a different
				// day from the open section) or no section yet. The first item that is not from
				// today therefore always opens a section here.
				curFileInfoList = new ArrayList<TaskVideoFileInfo>();
				
				String year_month = getSimpleTime(fileInfo.createtime);
				String[] temp = year_month.split("/");
				fileInfo.isShowTime = true;
				fileInfo.timeTitle = temp[1]+context.getResources().getString(R.string.mouth)+temp[2] + context.getResources().getString(R.string.day);
				curDateSection = date;
				sortList.add(curFileInfoList);
			}
			// file is older than six days: group by month
			else if (getIntTime2(date) > 6 && curDateSection != null && !isEqualsMonth(curDateSection,date) || curDateSection == null || getIntTime2(curDateSection)<=6&&getIntTime2(date)>6) {
				
				
				// Opens a month section when an item over six days old starts a new month, or when
				// the open section is within six days and this item is not. E.g. a 10-day-old item
				// after a 3-day-old one starts a month section even within the same month.
				curFileInfoList = new ArrayList<TaskVideoFileInfo>();
				
				String year_month = getSimpleTime(fileInfo.createtime);
				String[] temp = year_month.split("/");
				fileInfo.timeTitle = temp[0]+ context.getResources().getString(R.string.year)+temp[1]+context.getResources().getString(R.string.mouth);
				curDateSection = date;
				fileInfo.isShowTime = true;
				sortList.add(curFileInfoList);
			}
			// Items that open no section join the last section opened.
			curFileInfoList.add(fileInfo);	
		}
		
		// Same title blanking as in picSort: the first and last entries keep their titles.
		String temp = mVideoList.isEmpty() ? null : mVideoList.get(0).timeTitle;
		for (int i = 1; i < mVideoList.size() - 1; i++) {
			if (mVideoList.get(i)!=null) {
				String temp2 = mVideoList.get(i).timeTitle;
				if (temp != null && temp2 != null) {
					if (temp.equals(temp2)) {
						mVideoList.get(i).timeTitle = " ";
					}
				}
			}
		}

		return mVideoList;

	}
	
	/**
	 * Same day means an equal day-of-month plus the same year and month, all read in the default
	 * time zone.
	 */
	private final boolean isEqualsDay(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		int day1 = cal.get(Calendar.DAY_OF_MONTH);

		cal.setTime(date2);
		int day2 = cal.get(Calendar.DAY_OF_MONTH);

		return (day1 == day2) && isEqualsMonth(date1, date2);
	}

	private final boolean isEqualsMonth(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		int year1 = cal.get(Calendar.YEAR);
		int month1 = cal.get(Calendar.MONTH);

		cal.setTime(date2);
		int year2 = cal.get(Calendar.YEAR);
		int month2 = cal.get(Calendar.MONTH);

		return (year1 == year2) && (month1 == month2);
	}
	
	/**
	 * Whole days between now and date, truncated toward zero: 36 hours back gives 1, and a date in
	 * the future gives zero or a negative number.
	 */
	public static int getIntTime2(Date date) {

		   Date today = new Date(System.currentTimeMillis());
		   long time=today.getTime()-date.getTime();
		   long day=time/(1000*60*60*24);

		   
		   return (int) day;

		}
}
