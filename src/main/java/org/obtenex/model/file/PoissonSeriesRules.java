/*
 * Registers Digester rules that turn a poissonSeries element under a given parent path into a
 * PoissonSeries model object, handed to the parent through its add method. Data-holder classes
 * collect values through their setters and adders, then build the model object in
 * getObjectInstance. Creation factories build small objects straight from one element's
 * attributes. The rules nest poissonSeries into an arguments list of frequencies, polynomials and
 * multiplier sets, and a variables list of variables, their powers and those powers' terms.
 */
package org.obtenex.model.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.obtenex.model.ephemeris.PoissonSeries;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.TimeInterval;
import org.xml.sax.Attributes;

/** describes a set of classes and the digester rules connecting them
 *  describing a series of Poisson polynomials
 */

public class PoissonSeriesRules implements ListElementRules {

	// the various possible tag names

	private static final String POISSON_SERIES_TAG = "poissonSeries";
	private static final String ARGUMENTS_TAG = "arguments";
	private static final String FREQUENCY_TAG = "frequency";
	private static final String POLYNOMIAL_TAG = "polynomial";
	private static final String COEFF_TAG = "coeff";
	private static final String MULTIPLIER_TAG = "mult";
	private static final String INDEXED_LINEAR_COMBINATION_TAG = "multipliers";
	private static final String VARIABLES_TAG = "variables";
	private static final String VARIABLE_TAG = "variable";
	private static final String POWER_TAG = "power";
	private static final String TERM_TAG = "term";
	
	/**
	 * Maps the expressionType string to its enum; keys are case-sensitive, so "RaDecPm" matches
	 * but "RADECPM" does not, and any other string gives null.
	 */
	private static Map<String,PoissonSeries.ExpressionType> expressionTypes 
	= new HashMap<String,PoissonSeries.ExpressionType>();
	
	static {
		expressionTypes.put("XYS",PoissonSeries.ExpressionType.XYS);
		expressionTypes.put("RaDecPm",PoissonSeries.ExpressionType.RADECPM);
		expressionTypes.put("XYZ",PoissonSeries.ExpressionType.XYZ);
	}
	
	
	/**
	 * Each tagPathN variable must hold the parent element's path at the moment a child rule is
	 * added, so the order and reassignments below define the nesting.
	 */
	public void addRules(Digester digester, String path) {
		String tagPath0 = DigesterTools.addFactoryElementRules
		(digester,path,POISSON_SERIES_TAG,
				PoissonSeriesDataHolder.class,
				"add"); // PoissonSeries
		// Frequency, polynomial and multipliers elements are all registered under this arguments
		// path with the method "add", so one list holds all three kinds in document order.
		String tagPath1 = DigesterTools.addBeanElementRules
		(digester,tagPath0,ARGUMENTS_TAG,ArrayList.class);
		String tagPath2 = DigesterTools.addEndElementRules
		(digester,tagPath1,FREQUENCY_TAG,
				FrequencyCreationFactory.class,
				"add"); // PoissonSeries.Frequency
		// Reassigning tagPath2 makes the coeff rule below hang from polynomial rather than from
		// frequency.
		tagPath2 = DigesterTools.addFactoryElementRules
		(digester,tagPath1,POLYNOMIAL_TAG,
				PolynomialDataHolder.class,
				"add"); // PoissonSeries.Polynomial
		// Each coeff element gives one Double, passed to addCoeff on the enclosing
		// PolynomialDataHolder, so coefficients keep document order.
		String tagPath3 = DigesterTools.addPrimitiveElementRules
		(digester,tagPath2,COEFF_TAG,Double.class,
				"c","addCoeff"); 
		// will add coeff to PolynomialDataHolder
		tagPath2 = DigesterTools.addFactoryElementRules
		(digester,tagPath1,INDEXED_LINEAR_COMBINATION_TAG,
				IndexedLinearCombinationDataHolder.class,
				"add");
		// PoissonSeries.IndexedLinearCombination
		tagPath3 = DigesterTools.addEndElementRules
		(digester,tagPath2,MULTIPLIER_TAG,
				MultiplierCreationFactory.class,
				"addMult"); // PoissonSeries.Multiplier
		// tagPath1 is rebuilt from tagPath0, so variables is a sibling of arguments under
		// poissonSeries, not a child of arguments.
		tagPath1 = DigesterTools.addBeanElementRules
		(digester,tagPath0,VARIABLES_TAG,ArrayList.class);
		tagPath2 = DigesterTools.addFactoryElementRules
		(digester,tagPath1,VARIABLE_TAG,
				VariableDataHolder.class,
				"add"); // PoissonSeries.Variable
		// Powers nest inside a variable and are passed to its addPower, giving the chain variable,
		// power, term.
		tagPath3 = DigesterTools.addFactoryElementRules
		(digester,tagPath2,POWER_TAG,
				PowerDataHolder.class,
				"addPower"); // PoissonSeries.Power
		// Term elements are the innermost level; each becomes a Term handed to the enclosing
		// power's addTerm.
		DigesterTools.addEndElementRules
		(digester,tagPath3,TERM_TAG,
				TermCreationFactory.class,
				"addTerm"); // PoissonSeries.Term
		// uses Term's main constructor
	}
	// Digester guidelines for factories:
	// when defining rules for a class, push one onto the stack
	// pop it off and pass it to its container if you need to...
	
	public static class PoissonSeriesDataHolder
	extends DigesterBeanObjectFactory {
		private String baseNodeName;
		private String targetNodeName;
		private String timescaleName;
		private double validFrom;
		private double validTo;
		private double referenceEpoch;
		/**
		 * Used both as a constructor argument and to scale the extrapolation range to days below.
		 */
		private double timeUnit;
		private double argumentUnit;
		private double variableUnit;
		private double errorRMS;
		private double linearExtrapolationRange;
		private String expressionType;
		/**
		 * Holds Frequency, Polynomial and IndexedLinearCombination objects together, hence the
		 * element type Object.
		 */
		private List<Object> arguments;
		private List<PoissonSeries.Variable> variables;

		public void setBaseNodeName(String baseNodeName) {
			this.baseNodeName = baseNodeName;
		}

		public void setArgumentUnit(double argumentUnit) {
			this.argumentUnit = argumentUnit;
		}

		public void setVariableUnit(double variableUnit) {
			this.variableUnit = variableUnit;
		}

		public void setErrorRMS(double errorRMS) {
			this.errorRMS = errorRMS;
		}

		public void setLinearExtrapolationRange(
				double linearExtrapolationRange) {
			this.linearExtrapolationRange = linearExtrapolationRange;
		}

		public void setArguments(List<Object> arguments) {
			this.arguments = arguments;
		}

		public void setTimeUnit(double timeUnit) {
			this.timeUnit = timeUnit;
		}

		public void setReferenceEpoch(double referenceEpoch) {
			this.referenceEpoch = referenceEpoch;
		}

		public void setExpressionType(String expressionType) {
			this.expressionType = expressionType;
		}

		public void setTargetNodeName(String targetNodeName) {
			this.targetNodeName = targetNodeName;
		}

		public void setTimescaleName(String timescaleName) {
			this.timescaleName = timescaleName;
		}

		public void setValidFrom(double validFrom) {
			this.validFrom = validFrom;
		}

		public void setValidTo(double validTo) {
			this.validTo = validTo;
		}

		public void setVariables(List<PoissonSeries.Variable> variables) {
			this.variables = variables;
		}

		// the PoissonSeriesDataHolder returns the constructed model object:
		@Override
		public Object getObjectInstance() {
			// Null when expressionType was never set or is not one of the three map keys; the null
			// is passed on to the constructor as is.
			PoissonSeries.ExpressionType type 
			= expressionTypes.get(expressionType);
			// Both validity bounds use the same timescale name.
			DateValue validFromDV = new DateValue(validFrom,timescaleName);
			DateValue validToDV = new DateValue(validTo,timescaleName);
			// The range times timeUnit is divided by the seconds in a day; if timeUnit equals
			// TimeInterval.SECONDS_IN_A_DAY, a range of 10 gives an interval of 10.
			TimeInterval lerTI = new 
			TimeInterval(linearExtrapolationRange*timeUnit/TimeInterval.SECONDS_IN_A_DAY);
			// If setArguments or setVariables was never called, the field is null and toArray
			// throws a NullPointerException.
			Object[] args = arguments.toArray(new Object[arguments.size()]);
			PoissonSeries.Variable[] vars = variables.toArray(new PoissonSeries.Variable[variables.size()]);
			return new PoissonSeries(baseNodeName,
					targetNodeName, timescaleName, validFromDV, validToDV,
					referenceEpoch, timeUnit, argumentUnit, variableUnit,
					errorRMS, lerTI, type, args, vars);
		}
	}

	/**
	 * Builds a Frequency from a bean property f instead of from attributes; addRules registers
	 * FrequencyCreationFactory for frequency elements.
	 */
	public static class FrequencyDataHolder 
	extends DigesterBeanObjectFactory {
		private double f;

		public void setF(double f) {
			this.f = f;
		}

		@Override
		public Object getObjectInstance() {
			return new PoissonSeries.Frequency(f);
		}
	}

	public static class FrequencyCreationFactory
	extends AbstractObjectCreationFactory {
		@SuppressWarnings("rawtypes")
		public Object createObject(Attributes attributes) throws Exception {
			// A missing f attribute gives null, which Double.parseDouble rejects with a
			// NullPointerException; malformed text throws a NumberFormatException.
			double f = Double.parseDouble(attributes.getValue("f"));
			return new PoissonSeries.Frequency(f);
		}    
	}

	public static class PolynomialDataHolder
	extends DigesterBeanObjectFactory {
		private List<Double> coeffs = new ArrayList<Double>();

		public void addCoeff(double coeff) {
			coeffs.add(coeff);
		}

		@Override
		public Object getObjectInstance() {
			// Unboxes coefficients in the order addCoeff received them, so 1.0 then 0.5 gives
			// {1.0, 0.5}; no coeff elements give a zero-length array.
			double[] dcoeffs = new double[coeffs.size()];
			for (int i = 0; i < dcoeffs.length; i++) {
				dcoeffs[i] = coeffs.get(i).doubleValue();
			}
			return new PoissonSeries.Polynomial(dcoeffs);
		}
	}

	/**
	 * Same unboxing pattern as PolynomialDataHolder, but for int multipliers fed through
	 * addMultiplier.
	 */
	public static class LinearCombinationDataHolder 
	extends DigesterBeanObjectFactory {
		private List<Integer> multipliers = new ArrayList<Integer>();

		public void addMultiplier(int multiplier) {
			multipliers.add(multiplier);
		}

		@Override
		public Object getObjectInstance() {
			int[] imults = new int[multipliers.size()];
			for (int i = 0; i < imults.length; i++) {
				imults[i] = multipliers.get(i).intValue();
			}
			return new PoissonSeries.LinearCombination(imults);
		}
	}

	public static class IndexedLinearCombinationDataHolder 
	extends DigesterBeanObjectFactory {
		private List<PoissonSeries.Multiplier> mults = new ArrayList<PoissonSeries.Multiplier>();

		public void addMult(PoissonSeries.Multiplier mult) {
			mults.add(mult);
		}

		@Override
		public Object getObjectInstance() {
			// Multipliers keep the order of their mult elements.
			PoissonSeries.Multiplier[] multsA = mults.toArray(new PoissonSeries.Multiplier[mults.size()]);
			return new PoissonSeries.IndexedLinearCombination(multsA);
		}
	}

	public static class MultiplierCreationFactory
	extends AbstractObjectCreationFactory {
		@SuppressWarnings("rawtypes")
		public Object createObject(Attributes attributes) throws Exception {
			// Integer.parseInt throws a NumberFormatException if idx or m is missing or not an
			// integer.
			int index = Integer.parseInt(attributes.getValue("idx"));
			int mult = Integer.parseInt(attributes.getValue("m"));
			return new PoissonSeries.Multiplier(index,mult);
		}    
	}

	public static class VariableDataHolder 
	extends DigesterBeanObjectFactory {
		private List<PoissonSeries.Power> powers = new ArrayList<PoissonSeries.Power>();

		public void addPower(PoissonSeries.Power power) {
			powers.add(power);
		}

		@Override
		public Object getObjectInstance() {
			// Powers keep the order of their power elements.
			PoissonSeries.Power[] opowers = powers.toArray(new PoissonSeries.Power[powers.size()]);
			return new PoissonSeries.Variable(opowers);
		}
	}

	public static class PowerDataHolder 
	extends DigesterBeanObjectFactory {
		/**
		 * Stays 0.0 if setSecularValue is never called.
		 */
		private double secularValue;
		private List<PoissonSeries.Term> terms = new ArrayList<PoissonSeries.Term>();

		public void setSecularValue(double secularValue) {
			this.secularValue = secularValue;
		}

		public void addTerm(PoissonSeries.Term line) {
			terms.add(line);
		}

		@Override
		public Object getObjectInstance() {
			PoissonSeries.Term[] oterms = terms.toArray(new PoissonSeries.Term[terms.size()]);
			return new PoissonSeries.Power(secularValue,oterms);
		}
	}

	public static class TermCreationFactory
	extends AbstractObjectCreationFactory {
		@SuppressWarnings("rawtypes")
		public Object createObject(Attributes attributes) throws Exception {
			// Reads idx, sin and cos; a missing idx throws a NumberFormatException and a missing
			// sin or cos a NullPointerException.
			int index = Integer.parseInt(attributes.getValue("idx"));
			double sinCoeff = Double.parseDouble(attributes.getValue("sin"));
			double cosCoeff = Double.parseDouble(attributes.getValue("cos"));
			return new PoissonSeries.Term(index,sinCoeff,cosCoeff);
		}    
	}
	
	/**
	 * Bean-style counterpart of TermCreationFactory; any property not set stays 0 in the built
	 * Term.
	 */
	public static class TermDataHolder extends DigesterBeanObjectFactory {
		private int argIndex;
		private double sinCoeff;
		private double cosCoeff;

		public void setArgIndex(int argIndex) {
			this.argIndex = argIndex;
		}

		public void setSinCoeff(double sinCoeff) {
			this.sinCoeff = sinCoeff;
		}

		public void setCosCoeff(double cosCoeff) {
			this.cosCoeff = cosCoeff;
		}

		@Override
		public Object getObjectInstance() {
			return new PoissonSeries.Term(argIndex,sinCoeff,cosCoeff);
		}
	}
}
