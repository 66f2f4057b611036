/*
 * Supplies the emoticon table used to turn emoticon text into image markup. A lazily created
 * singleton holds a map from emoticon text to an image source name. findImageSource looks a text
 * up, and buildImageTag wraps a found name in a fixed-size HTML img tag. getMaxEmoticonLength
 * reports the length of the longest key.
 */
package com.galtanix.vbtotext.a;

import com.galtanix.commons.emoticon.EmoticonSource;

import java.util.HashMap;

public class EmoticonSet implements EmoticonSource
{
	private final HashMap<String, String> emoticonNames;

	private static EmoticonSet instance;

	/**
	 * Synchronized so that two threads calling for the first time at once cannot build two
	 * instances; later calls return the same object.
	 */
	public static synchronized EmoticonSet getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		instance = new EmoticonSet();
		return instance;
	}

	private EmoticonSet()
	{
		// Holds 70 entries, matching the initial capacity. Keys are matched case-sensitively, so
		// "TV" is found but "tv" is not. The first five keys map to different lowercase names, and
		// every other key maps to itself.
		emoticonNames = new HashMap<String, String>(70);

		emoticonNames.put("!", "exclamation");
		emoticonNames.put("$", "dollar");
		emoticonNames.put("Q", "q");
		emoticonNames.put("TV", "tv");
		emoticonNames.put("V", "v");

		emoticonNames.put("airplane", "airplane");
		emoticonNames.put("angel", "angel");
		emoticonNames.put("angry", "angry");
		emoticonNames.put("baseball", "baseball");
		emoticonNames.put("basketball", "basketball");
		emoticonNames.put("beer", "beer");
		emoticonNames.put("burger", "burger");
		emoticonNames.put("car", "car");
		emoticonNames.put("cat", "cat");
		emoticonNames.put("christmas_tree", "christmas_tree");
		emoticonNames.put("cigarette", "cigarette");
		emoticonNames.put("cloud", "cloud");
		emoticonNames.put("coffee", "coffee");
		emoticonNames.put("confused", "confused");
		emoticonNames.put("console", "console");
		emoticonNames.put("crazy", "crazy");
		emoticonNames.put("cry", "cry");
		emoticonNames.put("cupcake", "cupcake");
		emoticonNames.put("devil", "devil");
		emoticonNames.put("dog", "dog");
		emoticonNames.put("fire", "fire");
		emoticonNames.put("flirt", "flirt");
		emoticonNames.put("flower", "flower");
		emoticonNames.put("football", "football");
		emoticonNames.put("happy", "happy");
		emoticonNames.put("heart", "heart");
		emoticonNames.put("heart_break", "heart_break");
		emoticonNames.put("ice_cream", "ice_cream");
		emoticonNames.put("inlove", "inlove");
		emoticonNames.put("kiss", "kiss");
		emoticonNames.put("laugh", "laugh");
		emoticonNames.put("light_bulb", "light_bulb");
		emoticonNames.put("like", "like");
		emoticonNames.put("mad", "mad");
		emoticonNames.put("moa", "moa");
		emoticonNames.put("money", "money");
		emoticonNames.put("moon", "moon");
		emoticonNames.put("music", "music");
		emoticonNames.put("phone", "phone");
		emoticonNames.put("pig", "pig");
		emoticonNames.put("pizza", "pizza");
		emoticonNames.put("poo", "poo");
		emoticonNames.put("popcorn", "popcorn");
		emoticonNames.put("purple_heart", "purple_heart");
		emoticonNames.put("rain", "rain");
		emoticonNames.put("relax", "relax");
		emoticonNames.put("run", "run");
		emoticonNames.put("sad", "sad");
		emoticonNames.put("shy", "shy");
		emoticonNames.put("sick", "sick");
		emoticonNames.put("skull", "skull");
		emoticonNames.put("smiley", "smiley");
		emoticonNames.put("soccer", "soccer");
		emoticonNames.put("soda", "soda");
		emoticonNames.put("sun", "sun");
		emoticonNames.put("surprised", "surprised");
		emoticonNames.put("tape", "tape");
		emoticonNames.put("teeth", "teeth");
		emoticonNames.put("time", "time");
		emoticonNames.put("tongue", "tongue");
		emoticonNames.put("unlike", "unlike");
		emoticonNames.put("wine", "wine");
		emoticonNames.put("wink", "wink");
		emoticonNames.put("yummi", "yummi");
		emoticonNames.put("zzz", "zzz");
	}

	@Override
	public int getMaxEmoticonLength()
	{
		// Equals the length of the longest key, "christmas_tree", at 14 characters; adding a
		// longer key needs this value raised.
		return 14;
	}

	@Override
	public CharSequence buildImageTag(String emoticon, String source)
	{
		// The source name becomes a .png file name under a fixed image path, drawn at 22 by 22
		// with the emoticon text as alt; for example, source "smiley" gives smiley.png. The
		// StringBuilder itself is returned as the CharSequence.
		final StringBuilder builder = new StringBuilder(128);
		builder.append("<img src=\"http://i.vendor.example/vbtt/").append(source)
			.append(".png\" width=\"22\" height=\"22\" alt=\"").append(emoticon)
			.append("\" class=\"emoticon\"/>");
		return builder;
	}

	@Override
	public String findImageSource(String emoticon)
	{
		// Returns null for any text not in the table, such as "tv" or "smile".
		return emoticonNames.get(emoticon);
	}
}
