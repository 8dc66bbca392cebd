/*
 * Builds list elements that find the times at which an astronomical function reaches a chosen kind
 * of point (root, extremum or threshold crossing) and deliver them as formatted, optionally
 * categorized solutions. getListElement maps an ElementID to a MeasureDefinition, an AnalyticGoal,
 * an optional categorizer and default formats, then setupElement wraps them in a
 * FunctionDefinition held by a ListElementImpl. When iterated, ListElementImpl asks the
 * DataProvider for the function points, passes them through FilteringFunctionIterator if a filter
 * was given, and then through SolutionsIteratorImpl. That last iterator formats the date and value
 * of each point and labels it with the categorizer, which evaluates further measures at the same
 * date.
 */
package org.obtenex.digest.element;

import java.text.Format;
import java.util.NoSuchElementException;

import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.digest.Utilities;
import org.obtenex.digest.data.DataProvider;
import org.obtenex.digest.data.FunctionDefinition;
import org.obtenex.digest.data.Solution;
import org.obtenex.digest.data.SolutionIterator;
import org.obtenex.digest.format.DataFormats;
import org.obtenex.digest.format.FormatInfo;
import org.obtenex.digest.value.FormattedSolution;
import org.obtenex.digest.value.FormattedSolutionsIterator;
import org.obtenex.digest.value.FormattedValue;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Angle;
import org.obtenex.model.math.Distance;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.TimeInterval;

public class FunctionElements {

    /**
     * Each constant selects one measure and one goal in getListElement; several also attach a
     * categorizer that labels every solution found.
     */
    public enum ElementID {
        RISE,
        SET,
        MIN_ALTITUDE,
        MAX_ALTITUDE,
        PERIGEUM,
        APOGEUM,
        TOPOCENTRIC_PERIAPSIS,
        TOPOCENTRIC_APOPSIS,
        SPRING_EQUINOX, 
        SUMMER_SOLSTICE, 
        AUTUMNAL_EQUINOX,
        WINTER_SOLSTICE,
        MIN_LONGITUDAL_LIBRATION,
        MAX_LONGITUDAL_LIBRATION,
        MIN_LATITUDAL_LIBRATION,
        MAX_LATITUDAL_LIBRATION,
        ASTRONOMICAL_DUSK,
        NAUTICAL_DUSK,
        CIVIL_DUSK,
        ASTRONOMICAL_DAWN,
        NAUTICAL_DAWN,
        CIVIL_DAWN,
        ECLIPTIC_LONGITUDE_SEP_0,
        ECLIPTIC_LONGITUDE_SEP_90_ASC,
        ECLIPTIC_LONGITUDE_SEP_180,
        ECLIPTIC_LONGITUDE_SEP_90_DESC,
        ECLIPTIC_ASCENDING_NODE,
        ECLIPTIC_DESCENDING_NODE,
        ECLIPTIC_MAX_ALTITUDE,
        ECLIPTIC_MIN_ALTITUDE,
        ANGULAR_SEPARATION_MAX,
        ANGULAR_SEPARATION_MIN,
        MAX_ELONGATION,
        CONIUNCTION,
        ECLIPSE_CONTACT_1,
        ECLIPSE_CONTACT_2,
        ECLIPSE_CONTACT_3,
        ECLIPSE_CONTACT_4,
        SHADOW_CENTER_CONIUNCTION,
        SHADOW_ECLIPSE_CONTACT_P1,
        SHADOW_ECLIPSE_CONTACT_U1,
        SHADOW_ECLIPSE_CONTACT_U2,
        SHADOW_ECLIPSE_CONTACT_U3,
        SHADOW_ECLIPSE_CONTACT_U4,
        SHADOW_ECLIPSE_CONTACT_P4};
        

    /**
     * Uses the default date-time format for the solution times, passes no y format and applies no
     * filter.
     */
    public static FunctionDataElement getListElement(ElementID elementID, String... nodeNames) {
        return getListElement(elementID, DataFormats.DATETIME_DEFAULT, (FormatInfo)null, nodeNames);
    }

    /**
     * Same defaults as the shortest overload, but keeps only the solutions the filter accepts.
     */
    public static FunctionDataElement getListElement(ElementID elementID, SolutionsFilter filter, String... nodeNames) {
        return getListElement(elementID, filter, DataFormats.DATETIME_DEFAULT, null, nodeNames);
    }

    /**
     * A null xFormat or yFormat here is replaced by the defaults chosen in the full overload.
     */
    public static FunctionDataElement getListElement(ElementID elementID, FormatInfo xFormat, FormatInfo yFormat, String... nodeNames) {
        return getListElement(elementID, null, xFormat, yFormat, nodeNames);
    }

    /**
     * Resolves the element in two stages: the switch picks the measure, goal and categorizer, then
     * the formats are settled. The categorizer classes read nodeNames by index, so MAX_ELONGATION
     * and CONIUNCTION need at least two names and the SHADOW_* elements need three. Any exception,
     * checked ones included, propagates unchanged and undeclared.
     */
    public static FunctionDataElement getListElement(ElementID elementID, SolutionsFilter filter, FormatInfo xFormat, FormatInfo yFormat, String... nodeNames) {
        try {
            SolutionsCategorizer categorizer = null;
            MeasureDefinition definition = null;
            AnalyticGoal goal = null;
            // Stays null unless a case forces it; a null value is later replaced by a rule that
            // depends on the goal.
            Boolean yFormatIndicative = null;

            // Cases fall through on purpose. goal starts null and each label applies
            // Utilities.nvl, so the first label entered sets the goal and the labels below it keep
            // that goal. For example, RISE sets ASCENDING_ROOT and the SET line leaves it, while
            // entering at SET gives DESCENDING_ROOT.
            switch (elementID) {
                case RISE:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                case SET:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                    definition = MeasureDefinition.UPPER_LIMB_ALTITUDE;
                    break;

                case MIN_ALTITUDE:
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case MAX_ALTITUDE: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                    definition = MeasureDefinition.ALTITUDE;
                    break;

                case PERIGEUM:
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case APOGEUM:
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                    definition = MeasureDefinition.GEOCENTRIC_DISTANCE;
                    break;
                    
                case TOPOCENTRIC_PERIAPSIS:
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case TOPOCENTRIC_APOPSIS:
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                    definition = MeasureDefinition.DISTANCE_TO_OBSERVER;
                    break;

                // The four seasonal points share one measure and differ only in the goal kept from
                // the label where execution entered.
                case SPRING_EQUINOX: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case SUMMER_SOLSTICE:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_HALFPI);
                case AUTUMNAL_EQUINOX:
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                case WINTER_SOLSTICE:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_HALFPI);
                    definition = MeasureDefinition.ECLIPTIC_LONGITUDE_0_SEPARATION;
                    yFormatIndicative = false;
                    break;

                case MIN_LONGITUDAL_LIBRATION:
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case MAX_LONGITUDAL_LIBRATION: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                    definition = MeasureDefinition.LIBRATION_IN_LONGITUDE;
                    break;

                case MIN_LATITUDAL_LIBRATION:
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case MAX_LATITUDAL_LIBRATION: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                    definition = MeasureDefinition.LIBRATION_IN_LATITUDE;
                    break;
                    
                // 1002: descending through the target value, 1001: ascending through it
                case ASTRONOMICAL_DUSK:
                    goal = Utilities.nvl(goal, new AnalyticGoal(1002, Math.toRadians(-18)));
                case NAUTICAL_DUSK:
                    goal = Utilities.nvl(goal, new AnalyticGoal(1002, Math.toRadians(-12)));
                case CIVIL_DUSK:
                    goal = Utilities.nvl(goal, new AnalyticGoal(1002, Math.toRadians(-6)));
                    
                // The dusk labels fall through into the dawn labels. A goal already chosen for
                // dusk is kept, so every twilight case ends with APPARENT_ALTITUDE and no default
                // y format.
                case ASTRONOMICAL_DAWN:
                    goal = Utilities.nvl(goal, new AnalyticGoal(1001, Math.toRadians(-18))); 
                case NAUTICAL_DAWN:
                    goal = Utilities.nvl(goal, new AnalyticGoal(1001, Math.toRadians(-12))); 
                case CIVIL_DAWN: 
                    goal = Utilities.nvl(goal, new AnalyticGoal(1001, Math.toRadians(-6)));

                    // Twilight results are times only; yFormatIndicative is forced false, so no y
                    // value is shown unless the caller passes a y format.
                    definition = MeasureDefinition.APPARENT_ALTITUDE;
                    yFormatIndicative = false;
                    break;
                    
                case ECLIPTIC_LONGITUDE_SEP_0: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case ECLIPTIC_LONGITUDE_SEP_90_ASC:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_HALFPI);
                case ECLIPTIC_LONGITUDE_SEP_180:
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                case ECLIPTIC_LONGITUDE_SEP_90_DESC:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_HALFPI);
                    definition = MeasureDefinition.ECLIPTIC_LONGITUDE_SEPARATION;
                    yFormatIndicative = false;
                    break;

                // The four ecliptic cases all fall through to ECLIPTIC_ALTITUDE; the goal is
                // whichever one the entry label set first.
                case ECLIPTIC_ASCENDING_NODE:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                case ECLIPTIC_DESCENDING_NODE:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                case ECLIPTIC_MAX_ALTITUDE: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                case ECLIPTIC_MIN_ALTITUDE: 
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                    definition = MeasureDefinition.ECLIPTIC_ALTITUDE;
                    break;
                    
                case ANGULAR_SEPARATION_MIN:
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                case ANGULAR_SEPARATION_MAX:
                    goal = Utilities.nvl(goal, AnalyticGoal.MAXIMUM);
                    definition = MeasureDefinition.ANGULAR_SEPARATION;
                    break;

                // Finds maxima of the angular separation between two bodies, then labels each
                // maximum by the sign of the difference of their ecliptic longitudes, with the
                // first node name as the observed body and the second as the reference.
                case MAX_ELONGATION:
                    categorizer = new SolutionsCategorizer() {
                        // These fields are initialised when the anonymous categorizer is created,
                        // inside the try, so fewer than two node names fails here, before any
                        // search runs.
                        DataElement<Numeric> observedBodyLongitude = FunctionValueElements.
                                getValueElement(MeasureDefinition.ECLIPTIC_LONGITUDE, nodeNames[0]);
                        DataElement<Numeric> referenceBodyLongitude = FunctionValueElements.
                                getValueElement(MeasureDefinition.ECLIPTIC_LONGITUDE, nodeNames[1]);

                        public String getCategory(Solution s, DataProvider data) throws ModelException { 
                            Angle a = (Angle)observedBodyLongitude.evaluate(data, s.getDate()).getValue();
                            Angle b = (Angle)referenceBodyLongitude.evaluate(data, s.getDate()).getValue();
                            Angle diff = Angle.difference(a, b);
                            // A negative difference is labelled Eastern and a positive one
                            // Western; the strings must match getAllCategories.
                            if (diff.compareTo(Angle.ZERO_ANGLE) < 0) {
                                return "Eastern"; 
                            }
                            if (diff.compareTo(Angle.ZERO_ANGLE) > 0) { 
                                return "Western"; 
                            }
                            // An exactly zero difference has no category, so it is reported as an
                            // error rather than being given a label.
                            throw new InternalError("Max elongation == 0? Something's wrong here.");
                        }
                        
                        public String[] getAllCategories() {
                            return new String[] { 
                                    "Eastern", 
                                    "Western" };
                        }
                    };
                    
                    // Assigned directly, without nvl, because this label is only reached by direct
                    // entry and nothing falls into it.
                    goal = AnalyticGoal.MAXIMUM;
                    definition = MeasureDefinition.ANGULAR_SEPARATION;
                    break;
                        
                // Finds minima of angular separation between two bodies and classifies each by
                // limb overlap, by which body is farther from the observer and by angular size.
                case CONIUNCTION:
                    categorizer = new SolutionsCategorizer() {
                        DataElement<Numeric> limbsSeparation = FunctionValueElements.
                                getValueElement(MeasureDefinition.LIMB_TO_LIMB_SEPARATION, nodeNames);
                        DataElement<Numeric> innerLimbsSeparation = FunctionValueElements.
                                getValueElement(MeasureDefinition.INNER_LIMB_TO_LIMB_SEPARATION, nodeNames);
                        DataElement<Numeric> distance1 = FunctionValueElements.
                                getValueElement(MeasureDefinition.DISTANCE_TO_OBSERVER, nodeNames[0]);
                        DataElement<Numeric> distance2 = FunctionValueElements.
                                getValueElement(MeasureDefinition.DISTANCE_TO_OBSERVER, nodeNames[1]);
                        DataElement<Numeric> angularDiameter1 = FunctionValueElements.
                                getValueElement(MeasureDefinition.ANGULAR_DIAMETER, nodeNames[0]);
                        DataElement<Numeric> angularDiameter2 = FunctionValueElements.
                                getValueElement(MeasureDefinition.ANGULAR_DIAMETER, nodeNames[1]);

                        // All six measures are evaluated at the date of the solution, so each call
                        // of getCategory costs six evaluations through the DataProvider.
                        public String getCategory(Solution s, DataProvider data) throws ModelException { 
                            Angle ls = (Angle)limbsSeparation.evaluate(data, s.getDate()).getValue();
                            Angle ils = (Angle)innerLimbsSeparation.evaluate(data, s.getDate()).getValue();
                            Distance d1 = (Distance)distance1.evaluate(data, s.getDate()).getValue();
                            Distance d2 = (Distance)distance2.evaluate(data, s.getDate()).getValue();
                            Angle ad1 = (Angle)angularDiameter1.evaluate(data, s.getDate()).getValue();
                            Angle ad2 = (Angle)angularDiameter2.evaluate(data, s.getDate()).getValue();
                            
                            // A negative inner limb-to-limb separation is tested first, because
                            // those cases would also satisfy the partial test below. Then a
                            // farther first body makes it an occultation, annular if that farther
                            // body also looks larger. Otherwise it is a transit, annular if the
                            // first body looks smaller. Example: d1 > d2 and ad1 > ad2 gives
                            // AnnularOccultation.
                            if (ils.compareTo(Angle.ZERO_ANGLE) < 0) {
                                if (d1.compareTo(d2) > 0) {
                                    if (ad1.compareTo(ad2) > 0) {
                                        return "AnnularOccultation";                                 
                                    }
                                    return "FullOccultation";
                                } else {
                                    if (ad1.compareTo(ad2) < 0) {
                                        return "AnnularTransit"; 
                                    }
                                    return "FullTransit";
                                }
                            } else if (ls.compareTo(Angle.ZERO_ANGLE) < 0) {
                                if (d1.compareTo(d2) > 0) {
                                    return "PartialOccultation"; 
                                }
                                return "PartialTransit";
                            }
                            // Separations where neither limb test is negative fall back to Upper
                            // when the first body is farther and to Lower otherwise; equal
                            // distances give Lower.
                            if (d1.compareTo(d2) > 0) {
                                return "Upper";
                            }
                            return "Lower";
                        }                    
                        
                        public String[] getAllCategories() {
                            return new String[] { 
                                    "FullOccultation", 
                                    "FullTransit",
                                    "AnnularOccultation",
                                    "AnnularTransit",
                                    "PartialOccultation",
                                    "PartialTransit",
                                    "Upper",
                                    "Lower"};
                        }
                    }; 
                    
                    goal = AnalyticGoal.MINIMUM;
                    definition = MeasureDefinition.ANGULAR_SEPARATION;
                    break;
                    
                // Outer contacts 1 and 4 are the descending and ascending roots of limb-to-limb
                // separation; contacts 2 and 3 are the same roots of the inner separation.
                case ECLIPSE_CONTACT_1:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                case ECLIPSE_CONTACT_4:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                    definition = MeasureDefinition.LIMB_TO_LIMB_SEPARATION;
                    break;
                case ECLIPSE_CONTACT_2:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                case ECLIPSE_CONTACT_3:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                    definition = MeasureDefinition.INNER_LIMB_TO_LIMB_SEPARATION;
                    break;

                // The node names are used as shadowed, shadowing and illuminating body, in that
                // order. The distances are measured from the illuminating body with the same
                // observer type as the shadow-center measure.
                case SHADOW_CENTER_CONIUNCTION:
                    final FunctionDefinition.ObserverType observerType = MeasureDefinition.SHADOW_CENTER_ANGLE.getObserverType();
                    final String shadowedBody = nodeNames[0];
                    final String shadowingBody = nodeNames[1];
                    final String illuminatingBody = nodeNames[2];
                    
                    categorizer = new SolutionsCategorizer() {
                        FunctionDefinition distanceShadowed = new FunctionDefinition(illuminatingBody, 
                                observerType, 
                                FunctionDefinition.FunctionType.FUNCTION_DISTANCE,
                                new String[] {shadowedBody}, 
                                new TimeInterval(5.0));
                        FunctionDefinition distanceShadowing = new FunctionDefinition(illuminatingBody, 
                                observerType, 
                                FunctionDefinition.FunctionType.FUNCTION_DISTANCE,
                                new String[] {shadowingBody}, 
                                new TimeInterval(5.0));

                        DataElement<Numeric> penumbraExternalDistance = FunctionValueElements.
                                getValueElement(MeasureDefinition.PENUMBRA_EXTERNAL_ANGLE, nodeNames);
                        DataElement<Numeric> umbraExternalDistance = FunctionValueElements.
                                getValueElement(MeasureDefinition.UMBRA_EXTERNAL_ANGLE, nodeNames);
                        DataElement<Numeric> umbraInternalDistance = FunctionValueElements.
                                getValueElement(MeasureDefinition.UMBRA_INTERNAL_ANGLE, nodeNames);
                        
                        // When the shadowed body is no farther from the illuminating body than the
                        // shadowing body, no eclipse is possible and the result is Coniunction.
                        // Otherwise the shadow angles are checked from innermost to outermost, so
                        // the first negative one picks the strongest eclipse category.
                        public String getCategory(Solution s, DataProvider data) throws ModelException { 
                            DateValue time = s.getDate();
                            
                            // These distances come straight from the DataProvider with a
                            // FunctionDefinition, not through a DataElement, and they are cast to
                            // Distance.
                            Distance dse = (Distance)data.getFunctionValue(distanceShadowed, time);
                            Distance dsi = (Distance)data.getFunctionValue(distanceShadowing, time);
                            if (dse.compareTo(dsi) <= 0) {
                                return "Coniunction";
                            }
                            
                            Angle uid = (Angle)umbraInternalDistance.evaluate(data, time).getValue();
                            if (uid.compareTo(Angle.ZERO_ANGLE) < 0) {
                                return "TotalEclipse";
                            }
                            Angle ued = (Angle)umbraExternalDistance.evaluate(data, time).getValue();
                            if (ued.compareTo(Angle.ZERO_ANGLE) < 0) {
                                return "PartialEclipse";
                            }
                            
                            Angle ped = (Angle)penumbraExternalDistance.evaluate(data, time).getValue();
                            if (ped.compareTo(Angle.ZERO_ANGLE) < 0) {
                                return "PenumbralEclipse";
                            }
                            
                            // Reached when no shadow angle is negative: the alignment is a plain
                            // conjunction with no eclipse.
                            return "Coniunction";
                        }                    
                        
                        public String[] getAllCategories() {
                            return new String[] { 
                                    "Coniunction", 
                                    "PenumbralEclipse", 
                                    "PartialEclipse",
                                    "TotalEclipse"};
                        }
                    }; 
                    
                    // goal is still null here because nothing falls into this label, so this
                    // always sets MINIMUM.
                    goal = Utilities.nvl(goal, AnalyticGoal.MINIMUM);
                    definition = MeasureDefinition.SHADOW_CENTER_ANGLE;
                    break;

                // Six contact labels chain together. Each pair sets its goal and, through nvl, its
                // measure only when an earlier label has not already set them. So P1 ends with
                // DESCENDING_ROOT and PENUMBRA_EXTERNAL_ANGLE even though execution runs on
                // through the umbra lines.
                case SHADOW_ECLIPSE_CONTACT_P1:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                case SHADOW_ECLIPSE_CONTACT_P4:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                    definition = Utilities.nvl(definition, MeasureDefinition.PENUMBRA_EXTERNAL_ANGLE);
                case SHADOW_ECLIPSE_CONTACT_U1:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                case SHADOW_ECLIPSE_CONTACT_U4:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                    definition = Utilities.nvl(definition, MeasureDefinition.UMBRA_EXTERNAL_ANGLE);
                case SHADOW_ECLIPSE_CONTACT_U2:
                    goal = Utilities.nvl(goal, AnalyticGoal.DESCENDING_ROOT);
                case SHADOW_ECLIPSE_CONTACT_U3:
                    goal = Utilities.nvl(goal, AnalyticGoal.ASCENDING_ROOT);
                    definition = Utilities.nvl(definition, MeasureDefinition.UMBRA_INTERNAL_ANGLE);

                    // Runs after every contact label in the chain, so definition has been set by
                    // then, and its observer type is used for the distance checks.
                    final FunctionDefinition.ObserverType anotherObserverType = definition.getObserverType();
                    final String anotherShadowedBody = nodeNames[0];
                    final String anotherShadowingBody = nodeNames[1];
                    final String anotherIlluminatingBody = nodeNames[2];

                    categorizer = new SolutionsCategorizer() {
                        FunctionDefinition distanceShadowed = new FunctionDefinition(anotherIlluminatingBody, 
                                anotherObserverType, 
                                FunctionDefinition.FunctionType.FUNCTION_DISTANCE,
                                new String[] {anotherShadowedBody}, 
                                new TimeInterval(5.0));
                        FunctionDefinition distanceShadowing = new FunctionDefinition(anotherIlluminatingBody, 
                                anotherObserverType, 
                                FunctionDefinition.FunctionType.FUNCTION_DISTANCE,
                                new String[] {anotherShadowingBody}, 
                                new TimeInterval(5.0));
                        
                        // A root found while the shadowed body is no farther from the illuminating
                        // body than the shadowing body is labelled FalseContact; every other root
                        // is RealContact.
                        public String getCategory(Solution s, DataProvider data) throws ModelException { 
                            DateValue time = s.getDate();
                            
                            Distance dse = (Distance)data.getFunctionValue(distanceShadowed, time);
                            Distance dsi = (Distance)data.getFunctionValue(distanceShadowing, time);
                            if (dse.compareTo(dsi) <= 0) {
                                return "FalseContact";
                            }
                            
                            return "RealContact";
                        }                    
                        
                        public String[] getAllCategories() {
                            return new String[] { 
                                    "FalseContact", 
                                    "RealContact"};
                        }
                    }; 
                    
                    break;

                // Every constant has a case, so this line is reached only by a value that no case
                // handles.
                default: 
                    throw new IllegalArgumentException();
            }
            
            // Any null x format becomes the default date-time format, so the iterator can always
            // format solution dates.
            xFormat = Utilities.nvl(xFormat, DataFormats.DATETIME_DEFAULT);
            // Unless a case decided it, a y value is shown only for extremum goals. MAXIMUM for
            // MAX_ALTITUDE shows the altitude, while ASCENDING_ROOT for RISE leaves yFormat null.
            if (yFormatIndicative == null) {
                yFormatIndicative = (goal == AnalyticGoal.MINIMUM || goal == AnalyticGoal.MAXIMUM);
            }
            // Only replaces a null y format; a y format passed by the caller is kept even when
            // yFormatIndicative is false.
            yFormat = Utilities.nvl(yFormat, yFormatIndicative ? definition.getDefaultFormat() : null);
            
            // definition is non-null on every path that reaches this call, because each case ends
            // by assigning one or throws.
            return setupElement(definition, nodeNames, goal, categorizer, filter, xFormat, yFormat);
        } catch (Throwable thrown) {
            // Written as a throw of the helper's result so that the compiler treats the method as
            // never finishing normally here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Derives the observer node, observer type, function type and minimum monotonic range from the
     * measure, and pairs them with the caller's node names to build the function that is searched.
     */
    private static ListElementImpl setupElement(MeasureDefinition definition, 
            String[] nodeNames,
            AnalyticGoal goal, SolutionsCategorizer categorizer, SolutionsFilter filter, 
            FormatInfo xFormat, FormatInfo yFormat) {
        
        FunctionDefinition fd = new FunctionDefinition(
                definition.getObserverNodeName(), 
                definition.getObserverType(),
                definition.getFunctionType(), 
                nodeNames,
                definition.getMinimumMonotonicRange());

        return new ListElementImpl(fd, goal, categorizer, filter, xFormat, yFormat);    
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Immutable holder of everything needed to run one search. Each call to
     * getFunctionValuesIterator starts a fresh search over the given date range.
     */
    private static class ListElementImpl implements FunctionDataElement {

        private FunctionDefinition functionDefinition;
        /**
         * The analytic goal passed to the DataProvider to choose which points of the function are
         * returned.
         */
        private AnalyticGoal pointsType;
        private SolutionsCategorizer categorizer;
        private SolutionsFilter filter;
        private FormatInfo xFormat;
        private FormatInfo yFormat;
        
        public ListElementImpl(FunctionDefinition functionDefinition, AnalyticGoal pointsType,
                FormatInfo xFormat, FormatInfo yFormat) {
            this(functionDefinition, pointsType, null, null, xFormat, yFormat);
        }
        
        public ListElementImpl(FunctionDefinition functionDefinition, 
                AnalyticGoal pointsType, 
                SolutionsCategorizer categorizer,
                SolutionsFilter filter,
                FormatInfo xFormat,
                FormatInfo yFormat) {
            
            this.functionDefinition = functionDefinition;
            this.pointsType = pointsType;
            this.categorizer = categorizer;
            this.filter = filter;
            this.xFormat = xFormat;
            this.yFormat = yFormat;
            
        }

        /**
         * The filter is applied before categorizing and formatting, so rejected points never reach
         * the categorizer. A null y format makes every solution carry no y value.
         */
        public FormattedSolutionsIterator getFunctionValuesIterator(DataProvider data, DateValue startDate, DateValue endDate) throws ModelException {
            SolutionIterator fpi = data.getFunctionPoints(functionDefinition, pointsType, startDate, endDate);
            if (filter != null) {
                fpi = new FilteringFunctionIterator(fpi, filter);
            }
            return new SolutionsIteratorImpl(fpi, categorizer, data, 
                            xFormat.getFormat(),
                            yFormat != null ? yFormat.getFormat() : null);
        }

        public FormatInfo getXFormatInfo() {
            return xFormat;
        }

        public FormatInfo getYFormatInfo() {
            return yFormat;
        }

        /**
         * Null when the element has no categorizer, so callers must tell "no categories" apart
         * from an empty list.
         */
        public String[] getCategories() {
            if (categorizer == null) {
                return null;
            }
            return categorizer.getAllCategories();
        }

    }

    /**
     * Wraps a SolutionIterator and skips points the filter rejects, keeping one accepted point
     * buffered between calls.
     */
    private static class FilteringFunctionIterator implements SolutionIterator {

        private SolutionIterator base;
        private SolutionsFilter filter;
        /**
         * The accepted point found by hasNext but not yet returned; null means nothing is
         * buffered.
         */
        private Solution next;
        
        public FilteringFunctionIterator(SolutionIterator base, SolutionsFilter filter) {
            this.base = base;
            this.filter = filter;
        }

        /**
         * Calling hasNext repeatedly does not advance the base iterator, because an accepted point
         * stays buffered until next takes it.
         */
        public boolean hasNext() throws ModelException {
            if (next != null) {
                return true;
            }
            
            next = findNext();
            return next != null;
        }

        public Solution peek() throws ModelException {
            if (!hasNext()) {
                return base.peek();
            }
            
            return next;
        }

        public Solution next() throws ModelException {
            if (!hasNext()) {
                return base.next();
            }
            
            Solution result = next;
            next = null;
            return result;
        }
        
        /**
         * Pulls points from the base iterator until the filter accepts one. It returns null when
         * the base iterator runs out, which also drains it.
         */
        private Solution findNext() throws ModelException {
            while (base.hasNext()) {
                Solution fp = base.next();
                if (filter.doFilter(fp)) {
                    return fp;
                }
            }
            
            return null;
        }
    }
    
    /**
     * Labels one solution, using the DataProvider to evaluate extra measures at its date.
     * getAllCategories lists every label getCategory can return.
     */
    private interface SolutionsCategorizer {
        public String getCategory(Solution s, DataProvider dataProvider) throws ModelException;
        public String[] getAllCategories();
    }
    
    /**
     * Turns raw solutions into FormattedSolution objects. It formats and categorizes one solution
     * ahead, during hasNext.
     */
    private static class SolutionsIteratorImpl implements FormattedSolutionsIterator {

        private SolutionIterator it;
        private SolutionsCategorizer categorizer;
        private DataProvider data;
        private Format xFormat;
        private Format yFormat;
        /**
         * The prepared solution waiting to be returned; next clears it so that the following
         * hasNext moves on.
         */
        private FormattedSolution next = null;
        
        public SolutionsIteratorImpl(SolutionIterator it, SolutionsCategorizer categorizer, DataProvider data, 
                Format xFormat, Format yFormat) {
            this.it = it;
            this.categorizer = categorizer;
            this.data = data;
            this.xFormat = xFormat;
            this.yFormat = yFormat;
        }


        public boolean hasNext() throws ModelException {
            if (next != null) {
                return true;
            }
            
            // The categorizer runs here, so ModelException from its evaluations can come out of
            // hasNext and not only out of next.
            if (it.hasNext()) {
                Solution value = it.next();

                String category = null;
                if (categorizer != null) {
                    category = categorizer.getCategory(value, data);
                }

                // The date is always formatted; xFormat is assumed non-null, as getListElement
                // guarantees.
                FormattedValue<DateValue> x = new FormattedValue<DateValue>(value.getDate(), xFormat);
                FormattedValue<Numeric> y = null;
                // y stays null when no y format was chosen, as for roots and twilight times by
                // default.
                if (yFormat != null) {
                    y = new FormattedValue<Numeric>(value.getValue(), yFormat);
                }
                
                this.next = new FormattedSolution(x, y, category);
                return true;
            }
                    
            return false;
        }

        /**
         * Goes through hasNext so that next works even when the caller has not checked first; once
         * the iterator is exhausted it throws NoSuchElementException.
         */
        public FormattedSolution next() throws ModelException {
            if (!hasNext()) {
                throw new NoSuchElementException(); 
            }

            FormattedSolution result = next;
            next = null;
            return result;
        }

    }
    
}
