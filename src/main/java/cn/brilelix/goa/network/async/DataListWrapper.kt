/*
 * Holds one mutable value of any type in a field named data.
 */
package cn.brilelix.goa.network.async

data class DataListWrapper<T>(var data: T)
