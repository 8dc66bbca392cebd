/*
 * Evaluates a Poisson series ephemeris and turns it into either a rotation with angular velocity
 * or a position with velocity. The constructor checks the arguments and works out the error
 * budget. That budget decides, per argument, whether sine and cosine come from Math or from a
 * shared table. getState maps a date into the series timescale and calls evaluateVariables to get
 * each variable's value and time derivative. It then hands them to one of three converters chosen
 * by the expression type. changeUnits rescales a series, and toXML writes series out with
 * coefficients rounded by toString to a requested accuracy.
 */
package org.obtenex.model.ephemeris;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Matrix3x3;
import org.obtenex.model.math.Vector3;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;
import org.obtenex.model.unit.AngularVelocity;
import org.obtenex.model.unit.Orientation;
import org.obtenex.model.unit.Position;
import org.obtenex.model.unit.StateVector;
import org.obtenex.model.unit.Velocity;

public class PoissonSeries implements Ephemeris {

    private static Log LOG = LogFactory.getLog(PoissonSeries.class);

    /**
     * Meaning of the three series variables: X, Y and s of the pole, right
     * ascension, declination and prime meridian, or a cartesian position.
     */
    public enum ExpressionType {
	/**
	 * The series variables map to values[0], values[1] and values[2] in that order for each type.
	 */
	XYS, RADECPM, XYZ
    }

    /**
     * Type codes cached per argument so the evaluation loop switches on an int instead of testing
     * instanceof every call.
     */
    private static final int FREQUENCY = 0;
    private static final int POLYNOMIAL = 1;
    private static final int LINEAR_COMBINATION = 2;

    /**
     * Entry i holds sin and cos at the midpoint of step i, so a lookup is off by at most half a
     * step, π/TAB_SIZE radians.
     */
    private static final int TAB_SIZE = 5000;
    private static final double TAB_STEP = 2 * Math.PI / TAB_SIZE;

    private static float[] sinTab = new float[TAB_SIZE];
    private static float[] cosTab = new float[TAB_SIZE];

    static {
	// Runs once per class load; the tables are shared by every instance.
	for (int i = 0; i < TAB_SIZE; ++i) {
	    double d = TAB_STEP * (0.5 + i);
	    sinTab[i] = (float) Math.sin(d);
	    cosTab[i] = (float) Math.cos(d);
	}
    }

    private String baseNodeName;
    private String targetNodeName;
    private String timescaleName;

    private DateValue validFrom;
    private DateValue validTo;

    private double referenceEpoch;
    /**
     * Seconds per series time unit; evaluateVariables divides by it to turn day offsets into t,
     * and to turn derivatives into per-second rates.
     */
    private double timeUnit;
    /**
     * Scale applied to Frequency and Polynomial values to turn them into radians, and to their
     * rates.
     */
    private double fundamentalUnit;
    /**
     * Scale applied to each summed variable and its derivative at the end of evaluation.
     */
    private double variableUnit;
    private double errorRMS;
    /**
     * Only stored here and returned by linearExtrapolationRange().
     */
    private TimeInterval linearExtrapolationRange;

    private ExpressionType expressionType;

    /**
     * Each element is a Frequency, Polynomial, LinearCombination or IndexedLinearCombination; a
     * combination may only reference lower indices, which the constructor enforces.
     */
    private Object[] arguments;

    private Variable[] variables;

    /**
     * Per-argument arrays indexed like arguments; the last four are overwritten on each
     * evaluateVariables call and shared across calls, which is why that method is synchronized.
     */
    private int[] argumentTypes;
    /**
     * 0 means Math.sin/Math.cos, 1 means the float lookup tables.
     */
    private int[] magGroups;
    private double[] argValues;
    private double[] argDerivs;
    private double[] argSins;
    private double[] argCoses;

    public PoissonSeries(String baseNodeName, String targetNodeName,
	    String timescaleName, DateValue validFrom, DateValue validTo,
	    double referenceEpoch, double timeUnit, double fundamentalUnit,
	    double variableUnit, double errorRMS,
	    TimeInterval linearExtrapolationRange, ExpressionType expressionType,
	    Object[] arguments, Variable[] variables) {
	// Written as !(x > 0.0) so NaN is rejected along with zero and negatives.
	if (!(timeUnit > 0.0))
	    throw new IllegalArgumentException("timeUnit must be grater than 0.");
	if (!(fundamentalUnit > 0.0))
	    throw new IllegalArgumentException(
		    "fundamentalUnit must be grater than 0.");
	if (!(variableUnit > 0.0))
	    throw new IllegalArgumentException(
		    "variableUnit must be grater than 0.");

	// Arguments are evaluated in ascending index order, so a combination that refers only to lower
	// indices always reads values already computed in the same pass. A LinearCombination with at
	// most i multipliers can touch only indices 0..i-1.
	for (int i = 0; i < arguments.length; ++i) {
	    Object arg = arguments[i];
	    if (arg instanceof LinearCombination) {
		LinearCombination lc = (LinearCombination) arg;
		if (lc.multipliers.length > i)
		    throw new IllegalArgumentException(
			    "LinearCombination argument with index " + i
				    + " may only refer to preceeding arguments.");
	    } else if (arg instanceof IndexedLinearCombination) {
		IndexedLinearCombination ilc = (IndexedLinearCombination) arg;
		for (int j = 0; j < ilc.mults.length; ++j)
		    if (ilc.mults[j].index >= i)
			throw new IllegalArgumentException(
				"IndexedLinearCombination argument with index "
					+ i
					+ " may only refer to preceeding arguments.");
	    } else if (arg instanceof Polynomial || arg instanceof Frequency) {
		// OK
	    } else
		throw new IllegalArgumentException("Unknown type of argument: "
			+ arg.getClass());
	}

	this.baseNodeName = baseNodeName;
	this.targetNodeName = targetNodeName;
	this.timescaleName = timescaleName;
	this.validFrom = validFrom;
	this.validTo = validTo;
	this.referenceEpoch = referenceEpoch;
	this.timeUnit = timeUnit;
	this.fundamentalUnit = fundamentalUnit;
	this.variableUnit = variableUnit;
	this.errorRMS = errorRMS;
	this.linearExtrapolationRange = linearExtrapolationRange;
	this.expressionType = expressionType;
	this.arguments = arguments;
	this.variables = variables;

	// Mirrors the check above; any unknown type has already thrown, so the final else cannot be
	// reached.
	argumentTypes = new int[arguments.length];
	for (int i = 0; i < argumentTypes.length; ++i) {
	    Object var = arguments[i];
	    if (var instanceof Frequency)
		argumentTypes[i] = FREQUENCY;
	    else if (var instanceof Polynomial)
		argumentTypes[i] = POLYNOMIAL;
	    else if (var instanceof IndexedLinearCombination
		    || var instanceof LinearCombination)
		argumentTypes[i] = LINEAR_COMBINATION;
	    else
		assert (false);
	}
	argValues = new double[arguments.length];
	argDerivs = new double[arguments.length];
	argSins = new double[arguments.length];
	argCoses = new double[arguments.length];

	// Largest |t| inside the validity range, in series time units. For example, if timeUnit is 100
	// days in seconds and validTo lies 250 days from the epoch while validFrom lies 50 days from
	// it, maxT is 2.5.
	double maxT = Math.max(
		Math.abs(referenceEpoch - validFrom.toDouble()) * JulianDate.SECONDS_IN_A_DAY
			/ timeUnit,
		Math.abs(referenceEpoch - validTo.toDouble()) * JulianDate.SECONDS_IN_A_DAY / timeUnit);
	double[] argMags = new double[arguments.length];
	// For each term, calculate its magnitude at the largest distance t from 0
	// and store max of the mags for each argument.
	for (int v = 0; v < variables.length; ++v) {
	    Variable var = variables[v];
	    for (int p = 0; p < var.powers.length; ++p) {
		Power pow = var.powers[p];
		for (int t = 0; t < pow.terms.length; ++t) {
		    Term term = pow.terms[t];
		    double mag = Math.hypot(term.sinCoeff, term.cosCoeff);
		    mag *= Math.pow(maxT, p);
		    argMags[term.argIndex] = Math.max(argMags[term.argIndex],
			    mag);
		}
	    }
	}
	// Calculate safe error in single output variable assuming that
	// ephemerides error is spread equally between all output variables.
	double singleVarRMS = errorRMS / Math.sqrt(variables.length);
	// Leave a safety margin for the error of the sin & cos tables.
	double safeRMS = singleVarRMS / 11.0;
	// Find maximum magnitude for the argument so that the absolute error of
	// approximating sin & cos values of this argument using tables will be
	// smaller than safeRMS
	double maxMag = safeRMS * TAB_SIZE / Math.PI;
	// A table angle error of at most π/TAB_SIZE times amplitude stays below safeRMS when amplitude
	// ≤ safeRMS·TAB_SIZE/π. With errorRMS 1e-6 and three variables, safeRMS ≈ 5.25e-8 and maxMag ≈
	// 8.36e-5. errorRMS is compared with raw coefficients, without variableUnit.
	magGroups = new int[arguments.length];
	int onesCount = 0;
	for (int a = 0; a < arguments.length; ++a) {
	    if (argMags[a] > maxMag)
		magGroups[a] = 0; // precise calculation
	    else {
		onesCount += 1;
		magGroups[a] = 1; // trig tables
	    }
	}

	// Logs how many arguments use the lookup tables.
	LOG.info("PS from " + baseNodeName + " to " + targetNodeName + ": "
		+ arguments.length + " arguments, " + onesCount
		+ " from trigTabs");
    }

    /**
     * Returns a new ValueDeriv per variable on each call; the caller may modify them freely.
     * Derivatives of arguments are kept per series time unit until the final scaling.
     */
    private synchronized ValueDeriv[] evaluateVariables(double jd) {
	// Offset from the reference epoch in series time units; with timeUnit equal to
	// SECONDS_IN_A_DAY, a date 10.5 days after the epoch gives time 10.5.
	double time = (jd - referenceEpoch) / (timeUnit / JulianDate.SECONDS_IN_A_DAY);
	for (int a = 0; a < arguments.length; ++a) {
	    Object arg = arguments[a];
	    int type = argumentTypes[a];

	    double value = 0;
	    double deriv = 0;

	    switch (type) {
	    case FREQUENCY: {
		double freq = ((Frequency) arg).f;
		// Value is frequency times t, reduced to 0..2π; the rate is constant.
		value = Angle.normalize0to2Pi(time * freq * fundamentalUnit);
		deriv = freq * fundamentalUnit;
	    }
		break;
	    case POLYNOMIAL: {
		double[] coeffs = ((Polynomial) arg).coeffs;
		// Horner's scheme for both value and derivative; for coeffs [c0, c1, c2], it gives value
		// c0 + c1·t + c2·t² and deriv c1 + 2·c2·t. The c > 0 guard drops the constant from the
		// derivative.
		for (int c = coeffs.length - 1; c >= 0; --c) {
		    value = value * time + coeffs[c];
		    if (c > 0)
			deriv = deriv * time + coeffs[c] * c;
		}
		value = Angle.normalize0to2Pi(value * fundamentalUnit);
		deriv *= fundamentalUnit;
	    }
		break;
	    case LINEAR_COMBINATION: {
		// Sums integer multiples of already normalized lower-index arguments; no fundamentalUnit
		// is applied because the inputs are already scaled.
		if (arg instanceof LinearCombination) {
		    // multipliers[i] multiplies argument i.
		    int[] multipliers = ((LinearCombination) arg).multipliers;
		    for (int i = 0; i < multipliers.length; ++i) {
			value += multipliers[i] * argValues[i];
			deriv += multipliers[i] * argDerivs[i];
		    }
		} else {
		    Multiplier[] mults = ((IndexedLinearCombination) arg).mults;
		    for (int i = 0; i < mults.length; ++i) {
			int index = mults[i].index;
			value += mults[i].mult * argValues[index];
			deriv += mults[i].mult * argDerivs[index];
		    }
		}
		// Needed before the table lookup below, which assumes a value in 0..2π.
		value = Angle.normalize0to2Pi(value);
	    }
		break;
	    default:
		assert (false);
		break;
	    }

	    // Stored before any later argument reads them through a combination.
	    argValues[a] = value;
	    argDerivs[a] = deriv;
	    switch (magGroups[a]) {
	    case 0: // precise
		argSins[a] = Math.sin(value);
		argCoses[a] = Math.cos(value);
		break;
	    case 1: // trig tab
		// Table entries are sampled at the midpoints of each step, so the step holding value
		// gives the nearest entry; value must already be normalized to 0..2π here, which is
		// why every argument type ends with normalize0to2Pi. 2π itself wraps to entry 0.
		int idx = (int) (value / TAB_STEP) % TAB_SIZE;
		argSins[a] = sinTab[idx];
		argCoses[a] = cosTab[idx];
		break;
	    default:
		assert (false);
		break;
	    }
	}

	// Each variable is Σp t^p·(secularValue_p + Σ terms), evaluated by Horner's scheme from the
	// highest power down.
	ValueDeriv[] result = new ValueDeriv[variables.length];
	for (int v = 0; v < variables.length; ++v) {
	    double value = 0;
	    double deriv = 0;
	    Power[] powers = variables[v].powers;
	    for (int p = powers.length - 1; p >= 0; --p) {
		double pvalue = powers[p].secularValue;
		double pderiv = 0;
		Term[] terms = powers[p].terms;
		// A term S·sin a + C·cos a has rate (S·cos a − C·sin a)·da/dt, which the next two lines
		// accumulate.
		for (int t = terms.length - 1; t >= 0; --t) {
		    Term term = terms[t];
		    int argIndex = term.argIndex;
		    double sin = argSins[argIndex];
		    double cos = argCoses[argIndex];
		    pvalue += term.sinCoeff * sin + term.cosCoeff * cos;
		    pderiv += (term.sinCoeff * cos - term.cosCoeff * sin)
			    * argDerivs[argIndex];
		}
		// Horner step for the value: multiply what is built so far by t, then add this power's
		// coefficient.
		value = value * time + pvalue;
		// After each step with p > 0, deriv equals d/dt of Σq≥p A_q t^q divided by t^(p−1); at p =
		// 0 that divisor is 1, so A0' is added without multiplying by t. With A0 + t·A1 this gives
		// A1 + t·A1' + A0'.
		if (p == 0)
		    deriv += pderiv;
		else {
		    deriv *= time;
		    deriv += p * pvalue + time * pderiv;
		}
	    }
	    // The derivative is divided by timeUnit so that it becomes a rate per second.
	    value *= variableUnit;
	    deriv = deriv * variableUnit / timeUnit;
	    result[v] = new ValueDeriv(value, deriv);
	}

	return result;
    }

    /**
     * The third series variable is taken as s + X·Y/2, so the product is removed, with the product
     * rule for its rate. The pole is then given as azimuth E = atan2(Y, X) and tilt d with sin d =
     * r. The rotation is Rz(E)·Ry(d)·Rz(s − E). This needs X² + Y² < 1.
     */
    private static StateVector evaluateXYS(ValueDeriv[] values) {
	ValueDeriv x = values[0];
	ValueDeriv y = values[1];
	ValueDeriv s = values[2];
	// Changes the shared ValueDeriv in place; this is safe because evaluateVariables creates new
	// ones each call.
	s.value -= x.value * y.value / 2.0;
	s.deriv -= (x.deriv * y.value + x.value * y.deriv) / 2.0;

	// Calculate orientation from terrestrial to celestial frame
	double r2 = x.value * x.value + y.value * y.value;
	// dr is the rate of r = √(X² + Y²).
	double r = Math.sqrt(r2);
	double dr = (x.value * x.deriv + y.value * y.deriv) / r;
	// At r = 0 the azimuth is undefined, so E and its rate are set to 0.
	double e = r == 0.0 ? 0.0 : Math.atan2(y.value, x.value);
	double de = r == 0.0 ? 0.0
		: (x.value * y.deriv - y.value * x.deriv)
			/ (x.value * x.value + y.value * y.value);
	// atan(√(r²/(1−r²))) equals asin r for 0 ≤ r < 1, and dd below is the matching derivative of
	// asin r.
	double d = Math.atan(Math.sqrt(r2 / (1 - r2)));
	double dd = dr / Math.sqrt(1 - r2);
	Matrix3x3 eRotation = new Matrix3x3(1).rotateZ(Angle.newFromRadians(e));
	Matrix3x3 dRotation = new Matrix3x3(1).rotateY(Angle.newFromRadians(d));
	Matrix3x3 esRotation = new Matrix3x3(1)
		.rotateZ(Angle.newFromRadians(-(e - s.value)));
	// Multiplying each factor on the left yields eRotation·dRotation·esRotation.
	Matrix3x3 rot = new Matrix3x3(1);
	rot = Matrix3x3.multiply(esRotation, rot);
	rot = Matrix3x3.multiply(dRotation, rot);
	rot = Matrix3x3.multiply(eRotation, rot);
	// Builds angular velocity from the innermost rotation outward: the rate of the last z-angle is
	// mapped through the tilt, then the tilt rate about y is added, then the result is mapped
	// through the azimuth and E's rate about z is added.
	Vector3 av = new Vector3(0, 0, -(de - s.deriv));
	av = Matrix3x3.multiply(dRotation, av);
	av = av.add(new Vector3(0, dd, 0));
	av = Matrix3x3.multiply(eRotation, av);
	av = av.add(new Vector3(0, 0, de));

	return new StateVector(new Orientation(rot),
		new AngularVelocity(av));
    }

    /**
     * Orientation is Rz(π/2 + ra)·Rx(π/2 − dec)·Rz(pm), and the angular velocity is built from the
     * innermost factor outward.
     */
    private static StateVector evaluateRaDecPm(ValueDeriv[] values) {
	ValueDeriv ra = values[0];
	ValueDeriv dec = values[1];
	ValueDeriv pm = values[2];
	// Reduces the three angles to 0..2π; this leaves the rotations unchanged because sine and
	// cosine are periodic.
	ra.value = Angle.normalize0to2Pi(ra.value);
	dec.value = Angle.normalize0to2Pi(dec.value);
	pm.value = Angle.normalize0to2Pi(pm.value);

	Matrix3x3 raRotation = new Matrix3x3(1)
		.rotateZ(Angle.newFromRadians(Math.PI / 2 + ra.value));
	Matrix3x3 decRotation = new Matrix3x3(1)
		.rotateX(Angle.newFromRadians(Math.PI / 2 - dec.value));
	Matrix3x3 pmRotation = new Matrix3x3(1)
		.rotateZ(Angle.newFromRadians(pm.value));
	Matrix3x3 r = new Matrix3x3(1);
	r = Matrix3x3.multiply(pmRotation, r);
	r = Matrix3x3.multiply(decRotation, r);
	r = Matrix3x3.multiply(raRotation, r);

	// The x component has rate −dec' because the x-angle is π/2 − dec.
	Vector3 av = new Vector3(0, 0, pm.deriv);
	av = Matrix3x3.multiply(decRotation, av);
	av = av.add(new Vector3(-dec.deriv, 0, 0));
	av = Matrix3x3.multiply(raRotation, av);
	av = av.add(new Vector3(0, 0, ra.deriv));

	return new StateVector(new Orientation(r),
		new AngularVelocity(av));
    }

    /**
     * The three variables become a position, and their derivatives become a velocity.
     */
    private static StateVector evaluateXYZ(ValueDeriv[] values) {
	ValueDeriv x = values[0];
	ValueDeriv y = values[1];
	ValueDeriv z = values[2];

	return new StateVector(new Position(x.value, y.value,
		z.value), new Velocity(x.deriv, y.deriv, z.deriv));
    }

    // Ephemeris interface requirements
    public String baseNodeName() {
	return baseNodeName;
    }

    public String targetNodeName() {
	return targetNodeName;
    }

    public String getTimescaleName() {
	return timescaleName;
    }

    public DateValue validFrom() {
	return validFrom;
    }

    public DateValue validTo() {
	return validTo;
    }

    public double referenceEpoch() {
	return referenceEpoch;
    }

    public TimeInterval linearExtrapolationRange() {
	return linearExtrapolationRange;
    }

    /**
     * The date is converted to this series' timescale before the range check. The range is
     * half-open, [validFrom, validTo), so a date equal to validTo throws DateOutOfRangeException.
     */
    public StateVector getState(JulianDate time) throws ModelException {
	DateValue dv = time.getDateValue(timescaleName);
	if (dv.compareTo(validFrom) >= 0 && dv.compareTo(validTo) < 0) {
	    ValueDeriv[] values = evaluateVariables(dv.toDouble());
	    StateVector result;
	    switch (expressionType) {
	    case XYS:
		result = evaluateXYS(values);
		break;
	    case RADECPM:
		result = evaluateRaDecPm(values);
		break;
	    case XYZ:
		result = evaluateXYZ(values);
		break;
	    default:
		throw new InternalError("Unknown expression type: "
			+ expressionType);
	    }
	    return result;
	} else
	    throw new DateOutOfRangeException();
    }

    /**
     * Argument whose value is f·t·fundamentalUnit; equality compares the exact bit pattern of f,
     * so 0.0 and -0.0 are different.
     */
    public static final class Frequency {
	private double f;

	public Frequency(double f) {
	    this.f = f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
	    final int PRIME = 31;
	    int result = 1;
	    long temp;
	    temp = Double.doubleToLongBits(f);
	    result = PRIME * result + (int) (temp ^ (temp >>> 32));
	    return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    final Frequency other = (Frequency) obj;
	    if (Double.doubleToLongBits(f) != Double.doubleToLongBits(other.f))
		return false;
	    return true;
	}
    }

    /**
     * coeffs[k] multiplies t^k; a two-element array with zero constant term acts like a Frequency,
     * which toXML uses.
     */
    public static final class Polynomial {

	private double[] coeffs;

	public Polynomial(double[] coeffs) {
	    this.coeffs = coeffs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
	    final int PRIME = 31;
	    int result = 1;
	    result = PRIME * result + Arrays.hashCode(coeffs);
	    return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    final Polynomial other = (Polynomial) obj;
	    if (!Arrays.equals(coeffs, other.coeffs))
		return false;
	    return true;
	}
    }

    /**
     * Multipliers act on arguments by position: multipliers[i] applies to argument i. The array
     * length must not exceed the owning argument's index.
     */
    public static final class LinearCombination {
	private int[] multipliers;

	public LinearCombination(int[] multipliers) {
	    this.multipliers = multipliers;
	}
    }

    /**
     * Sparse form of a combination; each Multiplier names the argument index and its integer
     * factor. Its hash and equality depend on Multiplier's.
     */
    public static final class IndexedLinearCombination {
	private Multiplier[] mults;

	public IndexedLinearCombination(Multiplier[] mults) {
	    for (Multiplier m : mults)
		if (m.index < 0)
		    throw new IllegalArgumentException(
			    "Multiplier argument index must be >= 0.");
	    this.mults = mults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
	    final int PRIME = 31;
	    int result = 1;
	    result = PRIME * result + Arrays.hashCode(mults);
	    return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    final IndexedLinearCombination other = (IndexedLinearCombination) obj;
	    if (!Arrays.equals(mults, other.mults))
		return false;
	    return true;
	}
    }

    /**
     * The argument index is checked to be ≥ 0 by IndexedLinearCombination, and to be below the
     * owner's index by the PoissonSeries constructor.
     */
    public static final class Multiplier {

	private int index;
	private int mult;

	public Multiplier(int index, int mult) {
	    this.index = index;
	    this.mult = mult;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
	    final int PRIME = 31;
	    int result = 1;
	    result = PRIME * result + index;
	    result = PRIME * result + mult;
	    return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    final Multiplier other = (Multiplier) obj;
	    if (index != other.index)
		return false;
	    if (mult != other.mult)
		return false;
	    return true;
	}
    }

    /**
     * powers[p] holds the coefficients multiplied by t^p.
     */
    public static final class Variable {
	private Power[] powers;

	public Variable(Power[] powers) {
	    this.powers = powers;
	}
    }

    /**
     * secularValue is the constant part of this power's coefficient; terms add periodic parts.
     */
    public static final class Power {
	private double secularValue;
	private Term[] terms;

	public Power(double secularValue, Term[] terms) {
	    this.secularValue = secularValue;
	    this.terms = terms;
	}
    }

    /**
     * argIndex selects an entry of the series arguments; the sin and cos coefficients are in raw
     * units, later scaled by variableUnit.
     */
    public static final class Term {
	private int argIndex;
	private double sinCoeff;
	private double cosCoeff;

	public Term(int argIndex, double sinCoeff, double cosCoeff) {
	    this.argIndex = argIndex;
	    this.sinCoeff = sinCoeff;
	    this.cosCoeff = cosCoeff;
	}
    }

    /**
     * Mutable on purpose: evaluateXYS and evaluateRaDecPm adjust values in place.
     */
    private static class ValueDeriv {
	double value;
	double deriv;

	public ValueDeriv(double value, double deriv) {
	    this.value = value;
	    this.deriv = deriv;
	}
    }

    /**
     * Returns a series with the same physical output under a different variableUnit. The arguments
     * array is passed to the new instance as it is, while the variables are rebuilt.
     */
    public static PoissonSeries changeUnits(PoissonSeries ps,
	    double newVariableUnit) {
	// For example, going from variableUnit 1000 to 1 gives vuScale 1000, so a coefficient 2.5
	// becomes 2500, and 2.5·1000 equals 2500·1.
	double vuScale = ps.variableUnit / newVariableUnit;
	Object[] args = ps.arguments;
	Variable[] nv = new Variable[ps.variables.length];
	for (int v = 0; v < ps.variables.length; ++v) {
	    Variable ov = ps.variables[v];
	    Power[] np = new Power[ov.powers.length];
	    for (int p = 0; p < ov.powers.length; ++p) {
		Power op = ov.powers[p];
		Term[] nt = new Term[op.terms.length];
		for (int t = 0; t < op.terms.length; ++t) {
		    Term ot = op.terms[t];
		    nt[t] = new Term(ot.argIndex, ot.sinCoeff * vuScale,
			    ot.cosCoeff * vuScale);
		}
		np[p] = new Power(op.secularValue * vuScale, nt);
	    }
	    nv[v] = new Variable(np);
	}
	// errorRMS scales by the same factor as the coefficients, so the new constructor's table
	// grouping matches the old one apart from rounding.
	double newErrorRMS = ps.errorRMS * vuScale;
	return new PoissonSeries(ps.baseNodeName,
		ps.targetNodeName, ps.timescaleName, ps.validFrom, ps.validTo,
		ps.referenceEpoch, ps.timeUnit, ps.fundamentalUnit,
		newVariableUnit, newErrorRMS, ps.linearExtrapolationRange,
		ps.expressionType, args, nv);
    }

    /**
     * Returns a String containing an XML representation of array of
     * PoissonSeries instances.
     * 
     * @param accuracy
     *            accuracy of variables
     */
    public static String toXML(PoissonSeries[] pss, double accuracy) {
	// Each series is written as one poissonSeries element, with attributes, then arguments, then
	// variables.
	StringBuffer result = new StringBuffer();
	result.append("<?xml version=\"1.0\"?>\n\n");
	result.append("<ephemerides>\n");
	for (PoissonSeries ps : pss) {
	    // Find maximal distance of the validity range from the reference
	    // epoch, in time units
	    double maxT = Math.max(Math.abs(
		    ps.referenceEpoch - ps.validFrom.toDouble()) * JulianDate.SECONDS_IN_A_DAY
		    / ps.timeUnit,
		    Math.abs(ps.referenceEpoch - ps.validTo.toDouble()) * JulianDate.SECONDS_IN_A_DAY
			    / ps.timeUnit);
	    // Short notation is possible
	    boolean onlyFrequencies = true;
	    // The short notation is used only when every argument is a Frequency or a polynomial with
	    // exactly two coefficients and no constant term.
	    for (Object arg : ps.arguments) {
		if (!(arg instanceof Frequency)) {
		    if (arg instanceof Polynomial) {
			double[] coeffs = ((Polynomial) arg).coeffs;
			// In the long notation below, such linear polynomials are likewise written as a
			// frequency.
			if (coeffs[0] == 0.0 && coeffs.length == 2)
			    continue;
		    }
		    onlyFrequencies = false;
		    break;
		}
	    }

	    // Maps an old argument index to the one written in XML; it stays the identity unless the
	    // short notation re-sorts the arguments.
	    int[] argMap = new int[ps.arguments.length];
	    for (int i = 0; i < argMap.length; ++i)
		argMap[i] = i;

	    result.append("  <poissonSeries\n");
	    result.append("      baseNodeName=\"" + ps.baseNodeName + "\"\n");
	    result.append("      targetNodeName=\"" + ps.targetNodeName
		    + "\"\n");
	    result.append("      timescaleName=\"" + ps.timescaleName + "\"\n");
	    result.append("      validFrom=\"" + ps.validFrom.toDouble()
		    + "\"\n");
	    result.append("      validTo=\"" + ps.validTo.toDouble() + "\"\n");
	    result.append("      referenceEpoch=\"" + ps.referenceEpoch
		    + "\"\n");
	    result.append("      timeUnit=\"" + ps.timeUnit + "\"\n");
	    result.append("      argumentUnit=\"" + ps.fundamentalUnit
		    + "\"\n");
	    result.append("      variableUnit=\"" + ps.variableUnit + "\"\n");
	    result.append("      errorRMS=\"" + ps.errorRMS + "\"\n");
	    // RADECPM is written as "RaDecPm"; the other types use their enum name.
	    result.append("      expressionType=\"" + (ps.expressionType == ExpressionType.RADECPM
		    ? "RaDecPm" : ps.expressionType) + "\">\n");
	    result.append("    <arguments>\n");

	    // Argument bounds are computed the same way as in the constructor, to choose how many
	    // digits each frequency needs.
	    if (onlyFrequencies) {
		// Calculate maximal magnitude of each argument
		double[] argMags = new double[ps.arguments.length];
		for (int v = 0; v < ps.variables.length; ++v) {
		    Variable var = ps.variables[v];
		    for (int p = 0; p < var.powers.length; ++p) {
			Power pow = var.powers[p];
			for (int t = 0; t < pow.terms.length; ++t) {
			    Term term = pow.terms[t];
			    double mag = Math.hypot(term.sinCoeff,
				    term.cosCoeff);
			    mag *= Math.pow(maxT, p);
			    argMags[term.argIndex] = Math.max(
				    argMags[term.argIndex], mag);
			}
		    }
		}

		// Sort arguments by frequency
		Comparator<Object> freqComparator = new Comparator<Object>() {
		    // Reads the rate from either Frequency.f or the linear polynomial's coeffs[1].
		    public int compare(Object o1, Object o2) {
			double f1;
			if (o1 instanceof Frequency)
			    f1 = ((Frequency) o1).f;
			else
			    f1 = ((Polynomial) o1).coeffs[1];
			double f2;
			if (o2 instanceof Frequency)
			    f2 = ((Frequency) o2).f;
			else
			    f2 = ((Polynomial) o2).coeffs[1];
			// signum turns the difference into -1, 0 or 1, so large differences cannot overflow
			// the int cast.
			return (int) Math.signum(f1 - f2);
		    }
		};
		// The arguments are sorted on a copy so that the series itself keeps its order.
		Object[] sortedArgs = ps.arguments.clone();
		Arrays.sort(sortedArgs, freqComparator);

		// Update arguments order in variables
		int[] argRevMap = new int[ps.arguments.length];
		// binarySearch finds each argument's new position in the sorted copy; argRevMap is the
		// reverse, from sorted position back to the original index.
		for (int i = 0; i < argMap.length; ++i) {
		    int newIdx = Arrays.binarySearch(sortedArgs, ps.arguments[i],
			    freqComparator);
		    argMap[i] = newIdx;
		    argRevMap[newIdx] = i;
		}

		for (int a = 0; a < ps.arguments.length; ++a) {
		    double freq;
		    if (sortedArgs[a] instanceof Frequency)
			freq = ((Frequency) sortedArgs[a]).f;
		    else
			freq = ((Polynomial) sortedArgs[a]).coeffs[1];
		    double argMag = argMags[argRevMap[a]];
		    double stdArgMag = argMag * ps.variableUnit;
		    // A frequency error δf shifts the angle by about δf·maxT·fundamentalUnit at the range
		    // edge, and the output by that times argMag·variableUnit. argScale is that output
		    // error per unit of δf.
		    double argScale = stdArgMag * maxT * ps.fundamentalUnit;
		    // Rounding position is the power of ten below accuracy/argScale; with accuracy 1e-3
		    // and argScale 250 the ratio is 4e-6, so digitMag is -6.
		    int digitMag = (int) Math.floor(Math
			    .log10(accuracy / argScale));
		    String fstr = toString(freq, digitMag);
		    result.append("      <frequency f=\"" + fstr + "\"/>\n");
		}
	    } else { // long notation for non-trivial arguments
		// The long notation writes every argument at full double precision, with no rounding.
		for (int a = 0; a < ps.arguments.length; ++a) {
		    Object arg = ps.arguments[a];

		    if (arg instanceof Frequency) {
			double f = ((Frequency) arg).f;
			result.append("      <frequency f=\"" + f + "\"/>\n");
		    } else if (arg instanceof Polynomial) {
			double[] coeffs = ((Polynomial) arg).coeffs;
			if (coeffs[0] == 0.0 && coeffs.length == 2)
			    result.append("      <frequency f=\"" + coeffs[1]
				    + "\"/>\n");
			else {
			    result.append("      <polynomial>\n");
			    for (int c = 0; c < coeffs.length; ++c) {
				result.append("        <coeff c=\"" + coeffs[c]
					+ "\"/>\n");
			    }
			    result.append("      </polynomial>\n");
			}
		    } else if (arg instanceof LinearCombination) {
			int[] multipliers = ((LinearCombination) arg).multipliers;
			result.append("      <multipliers>\n");
			for (int m = 0; m < multipliers.length; ++m) {
			    // Zero multipliers are omitted; idx is the position in the multipliers array,
			    // which is the referenced argument index.
			    if (multipliers[m] == 0)
				continue;
			    result.append("        <mult idx=\"" + m + "\" m=\""
				    + multipliers[m] + "\"/>\n");
			}
			result.append("      </multipliers>\n");
		    } else if (arg instanceof IndexedLinearCombination) {
			Multiplier[] mults = ((IndexedLinearCombination) arg).mults;
			result.append("      <multipliers>\n");
			for (int m = 0; m < mults.length; ++m) {
			    if (mults[m].mult == 0)
				continue;
			    result.append("        <mult idx=\"" + mults[m].index
				    + "\" m=\"" + mults[m].mult + "\"/>\n");
			}
			result.append("      </multipliers>\n");
		    } else
			throw new InternalError();
		}
	    }

	    result.append("    </arguments>\n");

	    result.append("    <variables>\n");
	    for (int v = 0; v < ps.variables.length; ++v) {
		Variable var = ps.variables[v];
		result.append("      <variable>\n");
		for (int p = 0; p < var.powers.length; ++p) {
		    Power pow = var.powers[p];
		    // All coefficients of power p are rounded to the same digit, since their error grows
		    // with t^p. For example, maxT 10, p 2, variableUnit 1 and accuracy 1e-3 give digitMag
		    // -5.
		    double mag = Math.pow(maxT, p);
		    double stdMag = mag * ps.variableUnit;
		    int digitMag = (int) Math.floor(Math.log10(accuracy / stdMag));
		    String secStr = toString(pow.secularValue, digitMag);
		    result.append("        <power secularValue=\"" + secStr
			    + "\">\n");
		    // Terms are written largest amplitude first; the sort works on a copy, and
		    // reverseOrder flips the ascending comparator.
		    Term[] sortedTerms = pow.terms.clone();
		    Comparator<Term> termComparator = new Comparator<Term>() {
			public int compare(Term t1, Term t2) {
			    double mag1 = Math.hypot(t1.sinCoeff, t1.cosCoeff);
			    double mag2 = Math.hypot(t2.sinCoeff, t2.cosCoeff);
			    return (int) Math.signum(mag1 - mag2);
			}
		    };
		    Arrays.sort(sortedTerms, Collections
			    .reverseOrder(termComparator));
		    for (int t = 0; t < sortedTerms.length; ++t) {
			Term term = sortedTerms[t];
			String sinStr = toString(term.sinCoeff, digitMag);
			String cosStr = toString(term.cosCoeff, digitMag);
			// Argument indices go through argMap so that they match the order written above.
			result.append("          <term idx=\""
				+ argMap[term.argIndex] + "\" sin=\"" + sinStr
				+ "\" cos=\"" + cosStr + "\"/>\n");
		    }
		    result.append("        </power>\n");
		}
		result.append("      </variable>\n");
	    }
	    result.append("    </variables>\n");

	    result.append("  </poissonSeries>\n");
	}

	result.append("</ephemerides>\n");
	return result.toString();
    }

    /**
     * Index k gives k decimal places; the scientific table likewise gives k digits after the
     * leading one. toString keeps its indices within 0..17 and 0..15.
     */
    private static final String[] normalFormats = new String[] { "0", "0.0",
	    "0.00", "0.000", "0.0000", "0.00000", "0.000000", "0.0000000",
	    "0.00000000", "0.000000000", "0.0000000000", "0.00000000000",
	    "0.000000000000", "0.0000000000000", "0.00000000000000",
	    "0.000000000000000", "0.0000000000000000", "0.00000000000000000",
	    "0.000000000000000000", "0.0000000000000000000" };
    private static final String[] scientificFormats = new String[] { "0E0",
	    "0.0E0", "0.00E0", "0.000E0", "0.0000E0", "0.00000E0",
	    "0.000000E0", "0.0000000E0", "0.00000000E0", "0.000000000E0",
	    "0.0000000000E0", "0.00000000000E0", "0.000000000000E0",
	    "0.0000000000000E0", "0.00000000000000E0", "0.000000000000000E0",
	    "0.0000000000000000E0", "0.00000000000000000E0",
	    "0.000000000000000000E0", "0.0000000000000000000E0" };

    /**
     * Rounds number to a multiple of 10^accuMag and formats it with just enough digits.
     */
    private static String toString(double number, int accuMag) {
	// Clamping keeps numMag − accuMag from overflowing when accuMag comes from (int) of an
	// infinite logarithm.
	if (accuMag < -1000)
	    accuMag = -1000;
	if (accuMag > 1000)
	    accuMag = 1000;
	// Decimal exponent of the leading digit; for example 92.3 gives 1 and 0.0012 gives -3.
	int numMag = (int) Math.floor(Math.log10(Math.abs(number)));
	// A value more than one decade below the rounding step is written as "0".
	if (numMag - accuMag < -1)
	    return "0";
	// More than 15 significant digits would exceed what a double holds, so the full
	// Double.toString form is used.
	if (numMag - accuMag > 15)
	    return Double.toString(number);
	number = Math.round(number / Math.pow(10.0, accuMag)) * Math.pow(10.0, accuMag);
	String fmtString;
	// Plain notation is used for moderate rounding steps and values not below 0.001. For example,
	// 92.3456789 with accuMag -3 uses "0.000" and gives "92.346". 1.2345678e-5 with accuMag -9
	// uses "0.0000E0" and gives "1.2346E-5".
	if (accuMag <= 3 && numMag >= -2) {
	    if (accuMag >= 0)
		fmtString = normalFormats[0];
	    else
		fmtString = normalFormats[-accuMag];
	} else
	    fmtString = scientificFormats[Math.max(numMag - accuMag, 0)];
	// DecimalFormat uses the default locale's decimal separator, so a comma is turned into a point
	// for XML.
	DecimalFormat df = new DecimalFormat(fmtString);
	String result = df.format(number);
	result = result.replace(',', '.');
	// A value that rounds to zero in scientific form is written as a plain "0".
	if (result.equals("0E0"))
	    result = "0";
	return result;
    }

    /**
     * Prints toString results for values across many decades at a fixed rounding exponent.
     */
    public static void main(String[] args) {
	double[] examples = new double[] { 1.2345678901234568e-40,
		1.2345678901234568e-30, 1.2345678901234569e-20,
		1.2345678901234568e-19, 1.2345678901234568e-18,
		1.2345678901234568e-17, 1.2345678901234568e-16,
		1.2345678901234568e-15, 1.2345678901234568e-14,
		1.234567890123457e-13, 1.2345678901234569e-12,
		1.2345678901234568e-11, 1.2345678901234568e-10,
		1.2345678901234568e-09, 1.2345678901234567e-08,
		1.2345678901234568e-07, 1.2345678901234567e-06,
		1.2345678901234568e-05, 9.234567890123457e-05,
		0.00012345678901234567, 0.0009234567890123457,
		0.0012345678901234567, 0.009234567890123457,
		0.012345678901234568, 0.09234567890123457,
		0.12345678901234568, 0.9234567890123456,
		1.2345678901234567, 92.34567890123456, 923.4567890123457,
		9234.567890123457, 99345.67890123457, 923456.7890123457,
		9.234567890123457E06,
		9.234567890123457E07, 9.234567890123457E08,
		1.2345678901234567E09, 1.2345678901234568E10,
		1.2345678901234567E11, 1.2345678901234568E12,
		1.2345678901234568E13, 1.2345678901234567E14,
		1.2345678901234568E15, 1.2345678901234568E16,
		1.2345678901234568E17, 1.2345678901234568E18,
		1.2345678901234567E19, 1.2345678901234568E20,
		1.2345678901234568E30, 1.2345678901234568E40 };
	// With accuMag 29 every example below 1e28 prints "0". For example, 1.2345678901234568E30
	// rounds to 12·10^29 and prints "1.2E30".
	for (double e : examples)
	    System.out.println(e + ": " + toString(e, 29));
    }
}
