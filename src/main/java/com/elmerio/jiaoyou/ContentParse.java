/*
 * Extracts inline bracket tags from message text: [AT=uid]nick[/AT] mentions, [url=..] inside
 * links, [ourl=..] outside links, and [jump=id] and [red=id] tags. Each tag kind has one
 * precompiled pattern, a getter mapping the tag's id or link text to its inner value, a getWhole
 * variant mapping the same key to the full matched tag, and a hasMatch test. Mentions also have a
 * uid list and a helper that returns the text after the mentions. The getters return null for
 * blank input and otherwise a new collection, which is empty when nothing matches. The hasMatch
 * methods and getRadioContent use the string as given, so null input throws there.
 */
package com.elmerio.jiaoyou;

import android.annotation.SuppressLint;

import com.elmerio.jiaoyou.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentParse {
	/**
	 * Group 1 is the numeric uid and group 2 the nickname. The lazy (\d+?) still takes every digit
	 * because a ] must follow it. For example, "[AT=12]bob[/AT] hi" gives uid 12 and nick "bob".
	 */
	private static final String radioContentAtRegex = "\\[AT=(\\d+?)\\](.*?)\\[/AT]";
	private static final Pattern radioContentAtPattern = Pattern.compile(radioContentAtRegex);
	/**
	 * Group 1 wraps the whole tag, group 2 is the address and group 3 the visible text. For
	 * example, [url=a/b]see[/url] gives group 2 = "a/b" and group 3 = "see".
	 */
	private static final String InsideURLRegex = "(\\[url=(.*?)\\](.*?)\\[/url])";
	private static final Pattern insideURLPattern = Pattern.compile(InsideURLRegex);
	private static final String OutsideURLRegex = "(\\[ourl=(.*?)\\](.*?)\\[/ourl])";
	private static final Pattern outsideURLPattern = Pattern.compile(OutsideURLRegex);
	/**
	 * Jump and red tags have the same shape as AT tags: a digit id in group 1 and the inner text
	 * in group 2.
	 */
	private static final String JumpRegex = "\\[jump=(\\d+?)\\](.*?)\\[/jump]";
	private static final Pattern jumpPattern = Pattern.compile(JumpRegex);
	private static final String RedbagRegex = "\\[red=(\\d+?)\\](.*?)\\[/red]";
	private static final Pattern RedbagPattern = Pattern.compile(RedbagRegex);

	/**
	 * Collects uids in the order they appear, keeping duplicates. A digit run too large for an int
	 * makes parseInt throw NumberFormatException.
	 */
	public static List<Integer> getRadioContentAtUids(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = radioContentAtPattern.matcher(content);
		List<Integer> rst =new ArrayList<Integer>();
		while (matcher.find()) {
			rst.add(Integer.parseInt(matcher.group(1)));
		}
		return rst;
	}
	
	/**
	 * Performs the same scan, keyed by uid. If one uid is mentioned twice, the later nickname
	 * replaces the earlier one.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> getRadioContentAtNick(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = radioContentAtPattern.matcher(content);
		HashMap<Integer, String> rst = new HashMap<Integer, String>();
		while (matcher.find()) {
			rst.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
		}
		return rst;
	}
	
	public static boolean hasMatchContentAt(String content) {
		Matcher matcher = radioContentAtPattern.matcher(content);
		return matcher.find();
	}
	
	/**
	 * Maps each uid to its full tag text, for example 12 -> "[AT=12]bob[/AT]", which is the exact
	 * substring to locate in the message.
	 */
	public static HashMap<Integer, String> getWholeAt(String radioContent) {
		if (StringUtil.isBlank(radioContent)) {
			return null;
		}
		Matcher matcher = radioContentAtPattern.matcher(radioContent);
		HashMap<Integer, String> rst = new HashMap<Integer, String>();
		while (matcher.find()) {
			rst.put(Integer.parseInt(matcher.group(1)), matcher.group(0));
		}
		return rst;
	}
	
	/**
	 * Returns what follows the last [/AT], where the 5 is the length of "[/AT]". For example,
	 * "[AT=12]bob[/AT] hi" gives " hi" with its leading space. Text before or between mentions is
	 * dropped too. Input without a closing tag is returned unchanged.
	 */
	public static String getRadioContent(String radioContent) {
		if (radioContent.contains("[/AT]")) {
			return radioContent.substring(radioContent.lastIndexOf("[/AT]") + 5);
		}
		return radioContent;
	}
	
	/**
	 * Keys are the visible link text, so two links with the same text keep only the later address.
	 */
	public static HashMap<String, String> getInsideURL(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = insideURLPattern.matcher(content);
		HashMap<String, String> rst = new HashMap<String, String>();
		while (matcher.find()) {
			rst.put(matcher.group(3), matcher.group(2));
		}
		return rst;
	}
	
	/**
	 * Works like getInsideURL, but each value is group 1, the whole [url=...]...[/url] tag.
	 */
	public static HashMap<String, String> getwholeInsideURL(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = insideURLPattern.matcher(content);
		HashMap<String, String> rst = new HashMap<String, String>();
		while (matcher.find()) {
			rst.put(matcher.group(3), matcher.group(1));
		}
		return rst;
	}
	
	public static boolean hasMatchInside(String content) {
		Matcher matcher = insideURLPattern.matcher(content);
		return matcher.find();
	}
	
	/**
	 * Outside links parse exactly like inside links, with ourl as the tag name: the key is the
	 * text and the value is the address.
	 */
	public static HashMap<String, String> getOutsideURL(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = outsideURLPattern.matcher(content);
		HashMap<String, String> rst = new HashMap<String, String>();
		while (matcher.find()) {
			rst.put(matcher.group(3), matcher.group(2));
		}
		return rst;
	}
	
	public static HashMap<String, String> getWholeOutsideURL(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = outsideURLPattern.matcher(content);
		HashMap<String, String> rst = new HashMap<String, String>();
		while (matcher.find()) {
			rst.put(matcher.group(3), matcher.group(1));
		}
		return rst;
	}
	
	public static boolean hasMatchOutside(String content) {
		Matcher matcher = outsideURLPattern.matcher(content);
		return matcher.find();
	}
	
	/**
	 * Maps each jump id to its inner text. The getWhole variant below maps the same id to the full
	 * tag instead.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> getJump(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = jumpPattern.matcher(content);
		HashMap<Integer, String> rst = new HashMap<Integer, String>();
		while (matcher.find()) {
			rst.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
		}
		return rst;
	}
	
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> getWholeJump(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = jumpPattern.matcher(content);
		HashMap<Integer, String> rst = new HashMap<Integer, String>();
		while (matcher.find()) {
			rst.put(Integer.parseInt(matcher.group(1)), matcher.group(0));
		}
		return rst;
	}
	
	public static boolean hasMatchJump(String content) {
		Matcher matcher = jumpPattern.matcher(content);
		return matcher.find();
	}
	
	/**
	 * Red tags parse like jump tags, and an id seen twice keeps its last match.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> getRedbag(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = RedbagPattern.matcher(content);
		HashMap<Integer, String> rst = new HashMap<Integer, String>();
		while (matcher.find()) {
			rst.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
		}
		return rst;
	}
	
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> getWholeRedbag(String content) {
		if (StringUtil.isBlank(content)) {
			return null;
		}
		Matcher matcher = RedbagPattern.matcher(content);
		HashMap<Integer, String> rst = new HashMap<Integer, String>();
		while (matcher.find()) {
			rst.put(Integer.parseInt(matcher.group(1)), matcher.group(0));
		}
		return rst;
	}
	
	public static boolean hasMatchRedbag(String content) {
		Matcher matcher = RedbagPattern.matcher(content);
		return matcher.find();
	}

}
