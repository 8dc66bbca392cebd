/*
 * Describes one function to compute, given by an observer node name, an observer type, a function
 * type, target node names and a minimum monotonic range. Equality and hashing combine all five
 * fields and compare node-name arrays by content, so instances can act as hash-map keys for
 * translation and caching. The hash is computed once in the constructor and kept. The node-name
 * array is stored and returned by reference, so changing its contents after construction leaves
 * the stored hash out of step with equals; callers must treat it as read-only.
 */
package org.obtenex.digest.data;

import java.util.Arrays;

import org.obtenex.model.time.TimeInterval;

public class FunctionDefinition {
    
    public enum ObserverType {
        OBSERVER_TYPE_GEOMETRIC,
        OBSERVER_TYPE_ASTROMETRIC,
        OBSERVER_TYPE_APPARENT,
        OBSERVER_TYPE_REFRACTED,
    };
    
    public enum FunctionType {
        FUNCTION_AZIMUTH,
        FUNCTION_ALTITUDE,
        FUNCTION_ANGULAR_SEPARATION,
        FUNCTION_DISTANCE,
        FUNCTION_LONGITUDE,
        FUNCTION_LONGITUDE_0_SEPARATION,
        FUNCTION_LONGITUDE_SEPARATION,
        FUNCTION_UPPER_LIMB_ALTITUDE,
        FUNCTION_ECLIPSE_CONTACT_14,
        FUNCTION_ECLIPSE_CONTACT_23,
        FUNCTION_LIBRATION_IN_LONGITUDE,
        FUNCTION_LIBRATION_IN_LATITUDE,
        FUNCTION_SHADOW_CENTER_ANGLE,
        FUNCTION_SHADOW_PENUMBRA_EXTERNAL_ANGLE,
        FUNCTION_SHADOW_UMBRA_EXTERNAL_ANGLE,
        FUNCTION_SHADOW_UMBRA_INTERNAL_ANGLE,
        FUNCTION_ANGULAR_DIAMETER,
        FUNCTION_MAGNITUDE,
    };

    private String observerNodeName;
    private ObserverType observerType;
    private FunctionType functionType;
    private String[] nodeNames;
    private TimeInterval minMonoRange;
    /**
     * Filled by the constructor and returned by hashCode without recomputation.
     */
    private int hashCode;
    
    /**
     * calculateHashCode must run after every field is assigned, since it reads all five.
     */
    public FunctionDefinition(String observerNodeName, ObserverType observerType,
            FunctionType functionType, String[] nodeNames, TimeInterval minMonoRange) {
        super();
        this.observerNodeName = observerNodeName;
        this.observerType = observerType;
        this.functionType = functionType;
        this.nodeNames = nodeNames;
        this.minMonoRange = minMonoRange;
        hashCode = calculateHashCode();
    }
    
    public String getObserverNodeName() {
        return observerNodeName;
    }

    public ObserverType getObserverType() {
        return observerType;
    }

    public FunctionType getFunctionType() {
        return functionType;
    }

    /**
     * Returns the internal array itself; writing into it changes equals but not the stored hash.
     */
    public String[] getNodeNames() {
        return nodeNames;
    }
    
    public TimeInterval getMinMonoRange() {
        return minMonoRange;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
    
    /**
     * Null fields contribute 0, and Arrays.hashCode returns 0 for a null array, so null and absent
     * values hash alike. The fields match those in equals, keeping equal instances on equal
     * hashes.
     */
    private int calculateHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((functionType == null) ? 0 : functionType.hashCode());
        result = prime * result
                + ((minMonoRange == null) ? 0 : minMonoRange.hashCode());
        result = prime * result + Arrays.hashCode(nodeNames);
        result = prime
                * result
                + ((observerNodeName == null) ? 0 : observerNodeName.hashCode());
        result = prime * result
                + ((observerType == null) ? 0 : observerType.hashCode());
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
        FunctionDefinition other = (FunctionDefinition) obj;
        if (functionType == null) {
            if (other.functionType != null) {
                return false;
            }
        } else if (!functionType.equals(other.functionType)) {
            return false;
        }
        if (minMonoRange == null) {
            if (other.minMonoRange != null) {
                return false;
            }
        } else if (!minMonoRange.equals(other.minMonoRange)) {
            return false;
        }
        if (!Arrays.equals(nodeNames, other.nodeNames)) {
            return false;
        }
        if (observerNodeName == null) {
            if (other.observerNodeName != null) {
                return false;
            }
        } else if (!observerNodeName.equals(other.observerNodeName)) {
            return false;
        }
        if (observerType == null) {
            if (other.observerType != null) {
                return false;
            }
        } else if (!observerType.equals(other.observerType)) {
            return false;
        }
        return true;
    }
}
