/*
 * Declares queue insertion, removal and inspection operations on top of Collection.
 */
package com.sollevo.speedtestnet.http;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

	boolean add(final E object);

	boolean offer(final E object);

	E remove();

	E poll();

	E element();

	E peek();
}
