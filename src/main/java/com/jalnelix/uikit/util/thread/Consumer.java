/*
 * Contract for a worker that takes items in through enqueue and handles each one in process.
 */
package com.jalnelix.uikit.util.thread;

public interface Consumer<T>
{
    public void process(T t);

    public void enqueue(T t);

}
