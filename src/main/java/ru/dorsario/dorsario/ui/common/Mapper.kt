/*
 * Converts E to M; implementers supply the single-item map, and lists are mapped element by
 * element in order.
 */
package ru.dorsario.dorsario.ui.common

interface Mapper<E, M> {
  fun map(e: E): M

  fun map(list: List<E>): List<M> {
    return list.map { map(it) }
  }
}
