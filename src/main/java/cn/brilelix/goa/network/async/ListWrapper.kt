/*
 * Holds one mutable value of any type in a field named list.
 */
package cn.brilelix.goa.network.async

data class ListWrapper<T>(var list: T)
