/*
 * Describes one configured section by name and value, with an optional list of dependencies.
 */
package com.brivedex.genzip;

public class Property {

	/**
	 * @parameter
	 */
	private String name;

	/**
	 * @parameter
	 */
	private String value;

	/**
	 * @parameter
	 */
	private Dependency[] dependencies;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns a copy of the dependencies array.
	 */
	public Dependency[] getDependencies() {
		// No dependencies configured gives null, not an empty array.
		if (dependencies == null) return null;

		// The array is copied on the way out and on the way in, so callers cannot replace entries
		// in the stored array, though the Dependency objects themselves are shared.
		Dependency[] copyDependencies = new Dependency[dependencies.length];
		System.arraycopy(dependencies, 0, copyDependencies, 0, dependencies.length);
		return copyDependencies;
	}

	/**
	 * Stores a copy of the dependencies array.
	 * @param dependencies
	 */
	public void setDependencies(Dependency[] dependencies) {
		Dependency[] newDependencies = new Dependency[dependencies.length];
		System.arraycopy(dependencies, 0, newDependencies, 0, dependencies.length);
		this.dependencies = newDependencies;
	}
}
