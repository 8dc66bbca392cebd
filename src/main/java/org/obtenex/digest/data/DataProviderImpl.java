/*
 * Answers value, derivative and solution-search requests against a sky model. Each request first
 * rewrites the function definition's node names through a replaceable name table and then memoizes
 * the result. Value and derivative lookups check the date range, translate the definition, and
 * look in a bounded insertion-ordered cache keyed by definition and time. On a miss they resolve
 * an observer function and evaluate it at the model's Julian date. Solution searches keep one
 * unbounded function cache per translated definition and goal, and wrap its iterator in a proxy
 * that re-checks each solution's date.
 */
package org.obtenex.digest.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.obtenex.analysis.function.FunctionCache;
import org.obtenex.analysis.function.FunctionIterator;
import org.obtenex.analysis.function.FunctionSolution;
import org.obtenex.analysis.function.ObserverFunction;
import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.digest.Utilities;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.SkyModel;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;
import org.obtenex.model.time.JulianDate;
import org.obtenex.model.time.TimeInterval;

public class DataProviderImpl implements DataProvider {
    
    private static Log LOG = LogFactory.getLog(DataProviderImpl.class);
    
    /** Интервал упреждения, передаваемый кешу решений функции.
     */
    private static final TimeInterval FUNCTION_READ_AHEAD = new TimeInterval(1.0);
    
    private static final double minimumJD = 2440952.5;
    private static final double maximumJD = 2743738.5;
    
    /**
     * Capacity of each of the two per-time caches; the 1001st distinct key evicts the
     * first-inserted one.
     */
    private static final int SNAPSHOT_CACHE_SIZE = 1000;
    
    /**
     * Supplies the time model that converts a DateValue to a JulianDate, and is also handed to the
     * resolver.
     */
    private SkyModel model;
    private FunctionResolver functionResolver;
    
    // Таблица соответствия имен используемых элементов.
    Map<String, String> nodeNamesTranslation = new HashMap<String, String>();

    // Таблица перевода определений функций для расчета.
    private Map<FunctionDefinition, FunctionDefinition> definitionTranslation =
        new HashMap<FunctionDefinition, FunctionDefinition>();
    
    // Кеши решений
    private Map<FunctionValueKey, Numeric> functionValueData =
        new CacheMap<FunctionValueKey, Numeric>(SNAPSHOT_CACHE_SIZE);
    /**
     * Kept apart from functionValueData because both caches use the same FunctionValueKey for the
     * same definition and time.
     */
    private Map<FunctionValueKey, Numeric> functionDerivativeData =
        new CacheMap<FunctionValueKey, Numeric>(SNAPSHOT_CACHE_SIZE);
    /**
     * Unbounded: one FunctionCache per translated definition and goal, created on first use and
     * never removed.
     */
    private Map<FunctionKey, FunctionCache<Numeric>> functionData =
        new HashMap<FunctionKey, FunctionCache<Numeric>>();
    
    /**
     * The resolver is built from the same model that later converts dates, so functions and Julian
     * dates come from one model.
     */
    public DataProviderImpl(SkyModel model) throws ModelException {
        super();
        this.model = model;
        functionResolver = new FunctionResolver(model);
    }
    
    /**
     * The memo must be cleared first, because its entries were built from the old table and would
     * otherwise keep returning the old names; the map is kept by reference and must not be null,
     * since translate calls get on it.
     */
    public void setNodeNamesTranslation(Map<String, String> nodeNamesTranslation) {
        definitionTranslation.clear();
        this.nodeNamesTranslation = nodeNamesTranslation;
    }
    
    /**
     * Memoized: equal originals get back the same translated instance, because FunctionDefinition
     * compares node-name arrays by content. Names missing from the table stay as they are, so with
     * table {A→B} the nodes [A, C] become [B, C]. The observer type, function type and minimum
     * monotonic range are copied unchanged.
     */
    private FunctionDefinition translate(FunctionDefinition original) {
        FunctionDefinition result = definitionTranslation.get(original);
        if (result != null) {
            return result;
        }
        
        String observerNodeName = nodeNamesTranslation.get(original.getObserverNodeName());
        if (observerNodeName == null) {
            observerNodeName = original.getObserverNodeName();
        }
        String[] nodeNames = original.getNodeNames();
        String[] translatedNodeNames = new String[nodeNames.length];
        for (int i = 0; i < nodeNames.length; i++) {
            translatedNodeNames[i] = nodeNamesTranslation.get(nodeNames[i]);
            if (translatedNodeNames[i] == null) {
                translatedNodeNames[i] = nodeNames[i];
            }
        }
        result = new FunctionDefinition(observerNodeName, original.getObserverType(),
                original.getFunctionType(), translatedNodeNames, original.getMinMonoRange());
        definitionTranslation.put(original, result);
        return result;
    }
    
    /**
     * Half-open range: a date exactly equal to minimumJD passes, one exactly equal to maximumJD
     * fails.
     */
    public boolean isDateValid(DateValue jd) {
        double jdv = jd.toDouble();
        return ((jdv >= minimumJD) && (jdv < maximumJD));
    }

    public Numeric getFunctionValue(FunctionDefinition functionDefinition,
            DateValue time) throws ModelException {
        
        // The thread check runs before anything else, so a call from the wrong thread neither
        // validates nor touches the caches.
        Utilities.checkCalcThread();
        
        // Проверяем, что дата находится в допустимом диапазоне.
        if (!isDateValid(time)) {
            // Thrown before translation or any cache access, so out-of-range times never create
            // cache entries.
            throw new DateOutOfRangeException();
        }
        
        FunctionDefinition translated = translate(functionDefinition);
        
        // Keyed by the translated definition, so two originals that map to the same names share
        // one cached value.
        FunctionValueKey key = new FunctionValueKey(translated, time);
        Numeric fv;
        fv = functionValueData.get(key);
        if (fv == null) {
            // Получаем функцию, соответствующую полученному определению

            ObserverFunction<? extends Numeric> function = functionResolver.getObserverFunction(translated);
            // The cache key keeps the caller's DateValue, while evaluation uses the Julian date
            // derived from it by the model.
            JulianDate jd = model.getTimeModel().getJulianDate(time);

            fv = function.evaluate(jd);
            LOG.debug("Calculating function value: func=" + function + ", JD = " + time.toDouble());
            // When the cache grows past SNAPSHOT_CACHE_SIZE, this put removes the oldest inserted
            // entry.
            functionValueData.put(key, fv);
        }
       
        return fv;
    }
    
    /**
     * Same flow as getFunctionValue, but it calls derivative on the resolved function and stores
     * the result in functionDerivativeData.
     */
    public Numeric getFunctionDerivative(FunctionDefinition functionDefinition,
            DateValue time) throws ModelException {
        
        Utilities.checkCalcThread();
        
        // Проверяем, что дата находится в допустимом диапазоне.
        if (!isDateValid(time)) {
            throw new DateOutOfRangeException();
        }
        
        FunctionDefinition translated = translate(functionDefinition);

        FunctionValueKey key = new FunctionValueKey(translated, time);
        Numeric fv;
        fv = functionDerivativeData.get(key);
        if (fv == null) {
            // Получаем функцию, соответствующую полученному определению

            ObserverFunction<? extends Numeric> function = functionResolver.getObserverFunction(translated);
            JulianDate jd = model.getTimeModel().getJulianDate(time);

            fv = function.derivative(jd);
            LOG.debug("Calculating function derivative: func=" + function + ", JD = " + time.toDouble());
            functionDerivativeData.put(key, fv);
        }
       
        return fv;
    }

    /**
     * Only the start date is range-checked here; solutions that fall outside the valid range are
     * rejected by the proxy as it reaches them.
     */
    public SolutionIterator getFunctionPoints(FunctionDefinition functionDefinition, AnalyticGoal pointsType,
            DateValue startDate, DateValue endDate) throws ModelException {
        
        // Проверяем, что начальная дата находится в допустимом диапазоне.
        if (!isDateValid(startDate)) {
            throw new DateOutOfRangeException();
        }
        
        FunctionDefinition translated = translate(functionDefinition);
        
        // The interval is not part of the key, so one FunctionCache serves every start/end pair
        // for the same definition and goal.
        FunctionKey key = new FunctionKey(translated, pointsType);
        FunctionCache<Numeric> fpc = this.functionData.get(key);
        if (fpc == null) {
            ObserverFunction<? extends Numeric> function = functionResolver.getObserverFunction(translated);
            // Resolution happens only on the first request for this key; later calls reuse the
            // cache built from that function.
            fpc = new FunctionCache<Numeric>(function, pointsType, FUNCTION_READ_AHEAD);
            this.functionData.put(key , fpc);
        }
        
        JulianDate startJD = model.getTimeModel().getJulianDate(startDate);
        JulianDate endJD = model.getTimeModel().getJulianDate(endDate);
        
        FunctionIterator<Numeric> fpi = fpc.getFullIterator(startJD, endJD);
        // The proxy converts each FunctionSolution into a Solution with a UTC DateValue and
        // range-checks it.
        return new FunctionIteratorProxy(fpi);
    }
    
    /**
     * Composite cache key; equals and hashCode compare both fields, treating null fields as equal
     * only to null.
     */
    private static class FunctionValueKey {
        private FunctionDefinition functionDefinition;
        private DateValue time;
        
        public FunctionValueKey(FunctionDefinition functionDefinition,
                DateValue time) {
            this.functionDefinition = functionDefinition;
            this.time = time;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime
                    * result
                    + ((functionDefinition == null) ? 0 : functionDefinition
                            .hashCode());
            result = prime * result + ((time == null) ? 0 : time.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            FunctionValueKey other = (FunctionValueKey) obj;
            if (functionDefinition == null) {
                if (other.functionDefinition != null) {
                    return false;
                }
            } else if (!functionDefinition.equals(other.functionDefinition)) {
                return false;
            }
            if (time == null) {
                if (other.time != null) {
                    return false;
                }
            } else if (!time.equals(other.time)) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Key for functionData; a definition asked for with two different goals gets two separate
     * caches.
     */
    private static class FunctionKey {
        private FunctionDefinition functionDefinition;
        private AnalyticGoal pointsType;
        
        public FunctionKey(FunctionDefinition functionDefinition,
                AnalyticGoal pointsType) {
            super();
            this.functionDefinition = functionDefinition;
            this.pointsType = pointsType;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime
                    * result
                    + ((functionDefinition == null) ? 0 : functionDefinition
                            .hashCode());
            result = prime * result
                    + ((pointsType == null) ? 0 : pointsType.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            FunctionKey other = (FunctionKey) obj;
            if (functionDefinition == null) {
                if (other.functionDefinition != null) {
                    return false;
                }
            } else if (!functionDefinition.equals(other.functionDefinition)) {
                return false;
            }
            if (pointsType == null) {
                if (other.pointsType != null) {
                    return false;
                }
            } else if (!pointsType.equals(other.pointsType)) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Plain holder of one solution; compareTo looks only at the date, so two solutions at the same
     * time with different values compare as equal.
     */
    private static class SolutionImpl implements Solution {
        private DateValue time;
        private Numeric value;
        
        public SolutionImpl(DateValue time, Numeric value) {
            super();
            this.time = time;
            this.value = value;
        }

        public DateValue getDate() {
            return time;
        }

        public Numeric getValue() {
            return value;
        }

        public int compareTo(Solution o) {
            return time.compareTo(o.getDate());
        }
    }
    
    /**
     * Non-static, so it can call the enclosing provider's isDateValid on every solution it passes
     * through.
     */
    private class FunctionIteratorProxy implements SolutionIterator {
        
        private FunctionIterator<Numeric> base;
        
        public FunctionIteratorProxy(FunctionIterator<Numeric> base) {
            this.base = base;
        }

        /**
         * Peeks at the pending solution without consuming it and throws DateOutOfRangeException if
         * its UTC date is out of range, so a loop driven by hasNext stops before reading it. When
         * the base has no more solutions, it returns false without any check.
         */
        public boolean hasNext() throws ModelException {
            
            Utilities.checkCalcThread();
            
            boolean result = false;
            FunctionSolution<Numeric> solution = null;
            result = base.hasNext();
            if (result) {
                solution = base.peek();
            }
            if (solution != null) {
                if (!isDateValid(solution.getDate().getDateValue("UTC"))) {
                    throw new DateOutOfRangeException();
                }
            }
            return result;
        }

        /**
         * Expects a pending solution in the base iterator; the base's peek result is dereferenced
         * without a null check.
         */
        public Solution peek() throws ModelException {
            
            Utilities.checkCalcThread();
        
            FunctionSolution<Numeric> result = null;
            result = base.peek();
            if (!isDateValid(result.getDate().getDateValue("UTC"))) {
                throw new DateOutOfRangeException();
            }
            return new SolutionImpl(result.getDate().getDateValue("UTC"), result.getValue());
        }

        /**
         * The base element is consumed before the range check, so an out-of-range solution is used
         * up even though this call throws.
         */
        public Solution next() throws ModelException {
            
            Utilities.checkCalcThread();
        
            FunctionSolution<Numeric> result = null;
            result = base.next();
            if (!isDateValid(result.getDate().getDateValue("UTC"))) {
                throw new DateOutOfRangeException();
            }
            return new SolutionImpl(result.getDate().getDateValue("UTC"), result.getValue());
        }
    }
    
    /**
     * Словарь ограниченного размера: при превышении размера удаляется самая старая запись.
     */
    private static class CacheMap<K, V> extends LinkedHashMap<K, V> {
    
        private static final long serialVersionUID = 8435910520763227100L;
        /**
         * Upper bound on size checked after each insertion.
         */
        private int maxEntries;
        
        public CacheMap(int maxEntries) {
            super();
            this.maxEntries = maxEntries;
        }
        
        /**
         * LinkedHashMap calls this after every put. Because super() keeps insertion order, the
         * eldest entry is the first inserted, and reads do not refresh it. At 1000 entries, a put
         * of a new key makes the size 1001, so this returns true and that first entry is dropped.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return this.size() > maxEntries;
        }
    }
}
