/*
 * Reads a JPL DE ephemeris text file into one ChebyshevPolynomial per body. The file name's
 * extension selects a PlanetInfo table, which gives each body's node names, subinterval count and
 * coefficient count in the order their coefficients appear in each block. A ReaderHelper made per
 * call holds the open reader and current line. It parses the first block for the start time and
 * block length, sets up the polynomials, then parses every block and splits its numbers into
 * per-subinterval coefficient sets.
 */
package org.obtenex.model.file;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obtenex.model.ephemeris.ChebyshevPolynomial;

public class JPLDEReader {

	private static final String SUFFIX = "";
	private static final String JPL_DE_TIMESCALE = "TDB";
	private static final double DISTANCE_UNIT = 1000d;  // km = 1e3 m

	/**
	 * Keyed by the text after the file name's last dot, e.g. "405"; list order must match the
	 * order of bodies within each block.
	 */
	private Map<String, List<PlanetInfo>> ephemerisInfo;
	
	public JPLDEReader() {
		ephemerisInfo = new HashMap<String, List<PlanetInfo>>();
		
		List<PlanetInfo> de405 = new ArrayList<PlanetInfo>();
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Mercury ICRF" + SUFFIX, 4, 14));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Venus ICRF" + SUFFIX, 2, 10));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Earth-Moon Barycenter ICRF" + SUFFIX, 2, 13));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Mars ICRF" + SUFFIX, 1, 11));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Jupiter ICRF" + SUFFIX, 1, 8));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Saturn ICRF" + SUFFIX, 1, 7));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Uranus ICRF" + SUFFIX, 1, 6));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Neptune ICRF" + SUFFIX, 1, 6));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Pluto ICRF" + SUFFIX, 1, 6));
		de405.add(new PlanetInfo("Earth ICRF" + SUFFIX, "Moon ICRF" + SUFFIX, 8, 13));
		de405.add(new PlanetInfo("Solar System Barycenter ICRF", "Sun ICRF" + SUFFIX, 2, 11));
		ephemerisInfo.put("405", de405);
		
		List<PlanetInfo> de406 = new ArrayList<PlanetInfo>();
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Mercury ICRF" + SUFFIX, 4, 14));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Venus ICRF" + SUFFIX, 1, 12));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Earth-Moon Barycenter ICRF" + SUFFIX, 2, 9));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Mars ICRF" + SUFFIX, 1, 10));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Jupiter ICRF" + SUFFIX, 1, 6));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Saturn ICRF" + SUFFIX, 1, 6));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Uranus ICRF" + SUFFIX, 1, 6));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Neptune ICRF" + SUFFIX, 1, 6));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Pluto ICRF" + SUFFIX, 1, 6));
		de406.add(new PlanetInfo("Earth ICRF" + SUFFIX, "Moon ICRF" + SUFFIX, 8, 13));
		de406.add(new PlanetInfo("Solar System Barycenter ICRF", "Sun ICRF" + SUFFIX, 1, 12));
		ephemerisInfo.put("406", de406);
	}
	
	/**
	 * Returns null when the file has no number lines; an extension missing from the table fails
	 * with a NullPointerException.
	 */
	public List<ChebyshevPolynomial> getEphemerides(String uri) throws IOException {
		ReaderHelper helper = new ReaderHelper(uri);
		
		return helper.getEphemerides();
	}

	
	private class ReaderHelper {
		private String uri;
		private BufferedReader file;
		private String line;
		private ChebyshevPolynomial[] ephemerides;
		
		public ReaderHelper(String uri) {
			this.uri = uri;
		}
		
		public List<ChebyshevPolynomial> getEphemerides() throws IOException {
			try {

				file = new BufferedReader(new FileReader(uri));
				line = file.readLine();
				
				// move to the first interval and read the header data
				List<Double> interval = getNextIntervalData();
				if (interval == null) {
					return null;
				}
				
				double startJulTime = interval.get(0);
				// E.g. a first block from 100.5 to 132.5 gives a length of 32; a body with 4
				// subintervals then gets polynomials spanning 8 each.
				double intervalLength = interval.get(1) - startJulTime;
				String ephemerisName = determineDEType(uri);

				List<PlanetInfo> infosList = ephemerisInfo.get(ephemerisName);
				PlanetInfo[] infos = infosList.toArray(new PlanetInfo[infosList.size()]);
				
				// set up all of the ephemerides with basic data
				initEphemerides(infos, startJulTime, intervalLength);
				
				// fill up the ephemerides with data
				while (interval != null) {
					// addInterval is called block by block in file order.
					fillEphemerides(interval, infos, ephemerides);
					
					// get the next interval
					interval = getNextIntervalData();
				}
			} finally {
				if (file != null) {
					file.close();
				}
				file = null;
				line = null;
			}
			
			return Arrays.asList(ephemerides);
		}



		private String determineDEType(String uri) {
			// E.g. "data/ascp1600.405" yields "405"; a name without a dot yields the whole uri.
			String[] parts = uri.split("\\.");
			
			return parts[parts.length-1];
		}

		private void initEphemerides(PlanetInfo[] infos, double startJulTime,
				double intervalLength) {
			ephemerides = new ChebyshevPolynomial[infos.length];
			
			for (int i = 0; i < infos.length; i++) {
				// All polynomials share start time, timescale name and distance unit; only the
				// subinterval length differs per body.
				ChebyshevPolynomial ephemeris = new ChebyshevPolynomial(infos[i].getBaseNodeName(),
						infos[i].getTargetNodeName(), startJulTime, intervalLength / infos[i].getSubintervalCount(),
						JPL_DE_TIMESCALE, DISTANCE_UNIT);
				
				ephemerides[i] = ephemeris;
			}
		}

		private List<Double> getNextIntervalData() throws IOException {
			
			// skip any remaining number lines of the previous interval
			while (line != null && line.indexOf('D') >= 0) {
				// Leftover number lines of the previous block are skipped; on the first call this
				// checks the line read in getEphemerides.
				line = file.readLine();
			}
			
			// skip past line containing tick off numbers
			line = file.readLine();
			
			// The line without 'D' that the skip stops on is replaced by the read above, so it is
			// never parsed.
			List<Double> result = new ArrayList<Double>();
			
			// keep reading lines and interpreting the numbers as long as
			// the line contains 'D' exponents
			while (line != null && line.indexOf('D') >= 0) {
				int currentPos = 0;
				char currentChar = line.charAt(currentPos);
				
				// Each number line is parsed as exactly three values; charAt past the line end
				// throws, so a line must hold all three.
				for (int i = 0; i < 3; i++) {
					while (currentChar == ' ') {
						currentChar = line.charAt(++currentPos);
					}
					
					boolean negative = false;
					if (currentChar == '-') {
						negative = true;
						currentChar = line.charAt(++currentPos);
					} else if (currentChar == '+') {
						currentChar = line.charAt(++currentPos);
					}
					
					// Integer and fraction digits share one long mantissa; up to 18 digits always
					// fit.
					long mantissa = 0;
					while (currentChar >= '0' && currentChar <= '9') {
						mantissa *= 10;
						mantissa += currentChar - '0';
						currentChar = line.charAt(++currentPos);
					}
					
					if (currentChar == '.') {
						currentChar = line.charAt(++currentPos);
					}
					
					int dotExponent = 0;
					while (currentChar >= '0' && currentChar <= '9') {
						mantissa *= 10;
						mantissa += currentChar - '0';
						currentChar = line.charAt(++currentPos);
						
						dotExponent--;
					}
					
					currentChar = line.charAt(++currentPos);
					boolean enegative = false;
					if (currentChar == '-') {
						enegative = true;
						currentChar = line.charAt(++currentPos);
					} else if (currentChar == '+') {
						currentChar = line.charAt(++currentPos);
					}
					
					int exponent = 0;
					while (currentChar >= '0' && currentChar <= '9') {
						exponent *= 10;
						exponent += (currentChar - '0');
						// The last character of the line ends the exponent without reading past
						// the end.
						if (currentPos == (line.length() - 1)) {
							break;
						}
						currentChar = line.charAt(++currentPos);
					}
					
					mantissa = negative ? -mantissa : mantissa;
					// E.g. "0.2305424500000000D+07" gives mantissa 2305424500000000, dotExponent
					// -16 and exponent 7, so the scale is 10^-9 and the value 2305424.5.
					exponent = (enegative ? -exponent : exponent) + dotExponent;

					// The combined exponent must lie within -100..100, the range of the pow table.
					double power = pow[exponent + POW_RANGE];
					double value = mantissa * power;

					result.add(value);
				}
				
				line = file.readLine();
			}
			
			// An empty result means no further block, which ends the loop in getEphemerides.
			if (result.size() == 0) {
				return null;
			} else {
				return result;
			}
			
		}


		private void fillEphemerides(List<Double> intervalData,
				PlanetInfo[] infos, ChebyshevPolynomial[] planets) {
			
			// Positions 0 and 1 hold the block's start and end times.
			int dataPos = 2;
			for (int planet = 0; planet < planets.length; planet++) {
				for (int subint = 0; subint < infos[planet].getSubintervalCount(); subint++) {
					double[][] coeffs = new double[infos[planet].getCoefficientCount()][3];
					// Values run per axis: all coefficients of the first axis, then the second,
					// then the third. E.g. 4 subintervals of 14 coefficients take 168 values.
					for (int dim = 0; dim < 3; dim++) {
						for (int coeff = 0; coeff < infos[planet].getCoefficientCount(); coeff++) {
							coeffs[coeff][dim] = intervalData.get(dataPos++);
						}
					}
					planets[planet].addInterval(coeffs);
				}
			}
		}
	}
	
	private static final int POW_RANGE = 100;
	/**
	 * Powers of ten from 1E-100 to 1E100, indexed by exponent plus POW_RANGE and parsed from
	 * literals.
	 */
	private static transient double pow[] = new double[2 * POW_RANGE + 1];
	
	static {
		for (int i = -POW_RANGE; i <= POW_RANGE; i++) {
			pow[i + POW_RANGE] = Double.parseDouble("1E" + i);
		}
	}
	
	/**
	 * Describes one body within a block: the nodes its polynomial links, its subinterval count and
	 * the coefficients per axis.
	 */
	public static class PlanetInfo {
		private String baseNodeName;
		private String targetNodeName;
		private int subintervalCount;
		private int coefficientCount;
		
		public PlanetInfo(String baseNodeName, String targetNodeName,
				int subintervalCount, int coefficientCount) {
			this.baseNodeName = baseNodeName;
			this.targetNodeName = targetNodeName;
			this.subintervalCount = subintervalCount;
			this.coefficientCount = coefficientCount;
		}
		public String getBaseNodeName() {
			return baseNodeName;
		}
		public String getTargetNodeName() {
			return targetNodeName;
		}
		public int getSubintervalCount() {
			return subintervalCount;
		}
		public int getCoefficientCount() {
			return coefficientCount;
		}
		
		
	}
}
