// Stand-in data for the Baidu map SDK's search and location services (no such class in the SDK):
// loads the POI data file named by the system property stub.poi (default stubs/poi.txt, relative
// to the working directory). One POI a line: name|address|city|district|latitude|longitude;
// a line location=lat,lng,city,address gives the default device location; # starts a comment.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiData {

	/** One line of the data file. */
	public static class Entry {
		public final String name, address, city, district;
		public final LatLng location;

		Entry(String name, String address, String city, String district, LatLng location) {
			this.name = name;
			this.address = address;
			this.city = city;
			this.district = district;
			this.location = location;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo p = new PoiInfo();
			p.name = name;
			p.address = address;
			p.city = city;
			p.location = location;
			return p;
		}
	}

	private static String loadedPath;
	private static long loadedStamp;
	private static List<Entry> entries = new ArrayList<Entry>();
	private static String defaultLocation;

	private static synchronized void load() {
		String path = System.getProperty("stub.poi", "stubs/poi.txt");
		File f = new File(path);
		long stamp = f.lastModified();
		if (path.equals(loadedPath) && stamp == loadedStamp) {
			return;
		}
		List<Entry> list = new ArrayList<Entry>();
		String location = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("location=")) {
					location = line.substring("location=".length()).trim();
					continue;
				}
				String[] p = line.split("\\|");
				if (p.length < 6) {
					continue;
				}
				list.add(new Entry(p[0].trim(), p[1].trim(), p[2].trim(), p[3].trim(),
						new LatLng(Double.parseDouble(p[4].trim()), Double.parseDouble(p[5].trim()))));
			}
		} catch (IOException e) {
			System.err.println("PoiData: cannot read " + f.getAbsolutePath() + ": " + e);
		}
		entries = list;
		defaultLocation = location;
		loadedPath = path;
		loadedStamp = stamp;
	}

	public static synchronized List<Entry> all() {
		load();
		return new ArrayList<Entry>(entries);
	}

	/** The location=... line of the data file, or null. */
	public static synchronized String defaultLocation() {
		load();
		return defaultLocation;
	}

	/** Same city, ignoring a trailing 市 (杭州 matches 杭州市); an empty city matches all. */
	public static boolean sameCity(String a, String b) {
		if (a == null || a.trim().isEmpty() || b == null || b.trim().isEmpty()) {
			return true;
		}
		return strip(a).equals(strip(b));
	}

	private static String strip(String c) {
		c = c.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	/** Entries sorted by distance from p, nearest first. */
	public static List<Entry> byDistance(final LatLng p) {
		List<Entry> list = all();
		Collections.sort(list, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return Double.compare(distance(p, a.location), distance(p, b.location));
			}
		});
		return list;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double r = 6371000;
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
