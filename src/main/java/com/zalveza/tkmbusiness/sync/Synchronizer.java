/*
 * Mutable holder for one resource type's synchronization settings: the Database to query, the
 * resource class, and for each of create, update, read and delete a task class with its listener
 * class. The service reads these through the getters, and any task class left null skips that
 * operation. The listener and resource classes are used only as parameter types when task
 * constructors are looked up.
 */
package com.zalveza.tkmbusiness.sync;

import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.resources.Resource;

public class Synchronizer {

	/**
	 * Must be set before the service runs, since its resources are queried for every task class
	 * that is not null.
	 */
	private Database database;
	
	private Class<? extends Resource> resourceClass;
	
	/**
	 * Its constructor must be declared as (String, String, Context, createListenerClass,
	 * resourceClass); the update and delete task classes follow the same shape with their own
	 * listener class.
	 */
	private Class<? extends DataTask> createTaskClass;
	private Class<? extends DataTaskListener> createListenerClass;
	
	private Class<? extends DataTask> updateTaskClass;
	private Class<? extends DataTaskListener> updateListenerClass;
	
	/**
	 * Its constructor must take (String, String, Context, readListenerClass, int), and the int it
	 * receives is the resource id.
	 */
	private Class<? extends DataTask> readTaskClass;
	private Class<? extends DataTaskListener> readListenerClass;
	
	private Class<? extends DataTask> deleteTaskClass;
	private Class<? extends DataTaskListener> deleteListenerClass;
	
	
	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	public Class<? extends DataTask> getDeleteTaskClass() {
		return deleteTaskClass;
	}

	public void setDeleteTaskClass(Class<? extends DataTask> deleteTaskClass) {
		this.deleteTaskClass = deleteTaskClass;
	}

	public Class<? extends DataTaskListener> getDeleteListenerClass() {
		return deleteListenerClass;
	}

	public void setDeleteListenerClass(Class<? extends DataTaskListener> deleteListenerClass) {
		this.deleteListenerClass = deleteListenerClass;
	}

	public Class<? extends DataTask> getReadTaskClass() {
		return readTaskClass;
	}

	public void setReadTaskClass(Class<? extends DataTask> readTaskClass) {
		this.readTaskClass = readTaskClass;
	}

	public Class<? extends DataTask> getUpdateTaskClass() {
		return updateTaskClass;
	}

	public void setUpdateTaskClass(Class<? extends DataTask> updateTaskClass) {
		this.updateTaskClass = updateTaskClass;
	}

	public Class<? extends DataTask> getCreateTaskClass() {
		return createTaskClass;
	}

	public void setCreateTaskClass(Class<? extends DataTask> createTaskClass) {
		this.createTaskClass = createTaskClass;
	}

	public Class<? extends Resource> getResourceClass() {
		return resourceClass;
	}

	public void setResourceClass(Class<? extends Resource> resourceClass) {
		this.resourceClass = resourceClass;
	}

	public Class<? extends DataTaskListener> getReadListenerClass() {
		return readListenerClass;
	}

	public void setReadListenerClass(Class<? extends DataTaskListener> readListenerClass) {
		this.readListenerClass = readListenerClass;
	}

	public Class<? extends DataTaskListener> getUpdateListenerClass() {
		return updateListenerClass;
	}

	public void setUpdateListenerClass(Class<? extends DataTaskListener> updateListenerClass) {
		this.updateListenerClass = updateListenerClass;
	}

	public Class<? extends DataTaskListener> getCreateListenerClass() {
		return createListenerClass;
	}

	public void setCreateListenerClass(Class<? extends DataTaskListener> createListenerClass) {
		this.createListenerClass = createListenerClass;
	}
	
	
}
