/*
 * Collects the inputs for building a SkyModelImpl: callers fill five lists through the add
 * methods, and the package-private getters hand those same lists to the SkyModelImpl constructor.
 * Nothing is checked here, so clashing names, missing base nodes and ephemerides with mismatched
 * parents show up only as a ModelException when the model is built.
 */
package org.obtenex.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.obtenex.model.ephemeris.Ephemeris;
import org.obtenex.model.time.Timescale;

/**
 * Class for data needed to make a SkyModel.
 */
public class SkyModelData {
	protected List<Timescale>					timescales;
	/**
	 * SkyModelImpl merges ephemerides that share a target node name into one set, so all of them
	 * must share one base node name.
	 */
	protected List<Ephemeris>					ephemerides;
	protected List<DerivedEphemerisSetData>		derivedEphemerisSets;
	protected List<StarCatalog>					starCatalogs;
	protected List<PlanetaryBodyData>			bodies;
	
	public SkyModelData() {
		timescales = new ArrayList<Timescale>();
		ephemerides = new ArrayList<Ephemeris>();
		derivedEphemerisSets = new ArrayList<DerivedEphemerisSetData>();
		starCatalogs = new ArrayList<StarCatalog>();
		bodies = new ArrayList<PlanetaryBodyData>();
	}
	
	public void addTimescale(Timescale timescale) {
		timescales.add(timescale);
	}
	
	/**
	 * Duplicates are kept, and a null collection makes addAll throw NullPointerException.
	 */
	public void addTimescales(Collection<? extends Timescale> timescales) {
		this.timescales.addAll(timescales);
	}
	
	public void addEphemeris(Ephemeris ephemeris) {
		ephemerides.add(ephemeris);
	}
	
	public void addEphemerides(Collection<? extends Ephemeris> ephemerides) {
		this.ephemerides.addAll(ephemerides);
	}
	
	public void addDerivedEphemerisSet(DerivedEphemerisSetData derivedSet) {
		derivedEphemerisSets.add(derivedSet);
	}
	
	public void addDerivedEphemerisSets(Collection<? extends DerivedEphemerisSetData> derivedSets) {
		derivedEphemerisSets.addAll(derivedSets);
	}

	public void addStarCatalog(StarCatalog starCatalog) {
		starCatalogs.add(starCatalog);
	}
	
	public void addStarCatalogs(Collection<? extends StarCatalog> starCatalogs) {
		this.starCatalogs.addAll(starCatalogs);
	}
	
	public void addPlanetaryBody(PlanetaryBodyData bodyData) {
		bodies.add(bodyData);
	}
	
	public void addPlanetaryBodies(Collection<? extends PlanetaryBodyData> bodyDatas) {
		bodies.addAll(bodyDatas);
	}
	
	/**
	 * Returns the internal list itself rather than a copy, so any change made through it alters
	 * this object's data.
	 */
	List<Timescale> getTimescales() {
		return timescales;
	}
	
	List<Ephemeris> getEphemerides() {
		return ephemerides;
	}
	
	List<DerivedEphemerisSetData> getDerivedEphemerisSets() {
		return derivedEphemerisSets;
	}

	List<StarCatalog> getStarCatalogs() {
		return starCatalogs;
	}
	
	List<PlanetaryBodyData> getPlanetaryBodies() {
		return bodies;
	}
	
}
