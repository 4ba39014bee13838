/*
 * Keeps a byte FIFO in a fixed array used circularly. push writes at rear, peek copies from front,
 * and take or pop move front forward, with both indexes wrapping modulo maxSize. Because front ==
 * rear means empty, push refuses any write that would fill the array, so at most maxSize - 1 bytes
 * are held.
 */
package com.sydalix.unicorn.communicate.usb;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * 循环队列的简单实现
 *
 * 注意：线程不安全
 */
public class RingBuffer {

    private int front, rear;
    private int maxSize;
    private byte[] buffer;

    public RingBuffer(int size) {
        buffer = new byte[size];
        front = rear = 0;
        maxSize = size;
    }

    public void push(byte[] buf) {
        push(buf, buf.length);
    }

    /**
     * 将大小为length的buf放入队列尾
     * 
     * @param buf
     * @param length
     */
    public void push(byte[] buf, int length) {

        // For example, with maxSize 8 and 3 bytes held, at most 4 more fit; a length of 5 gives 8
        // and throws.
        if (size() + length >= maxSize) {
            throw new BufferOverflowException();
        }

        int cap = maxSize - rear;
        // Splits the copy at the array end: with maxSize 8, rear 6 and length 4, 2 bytes go to
        // 6..7 and 2 to 0..1, and rear becomes 2.
        if (cap > length) {
            System.arraycopy(buf, 0, buffer, rear, length);
        } else {
            System.arraycopy(buf, 0, buffer, rear, maxSize - rear);
            System.arraycopy(buf, maxSize - rear, buffer, 0, length - maxSize + rear);
        }

        rear = (rear + length) % maxSize;
    }

    /**
     * 将队列头的数据取出. 此方法等价于 peek(length); pop(length);
     * 
     * @param length
     * @return
     */
    public byte[] take(int length) {
        byte[] buf = peek(length);
        // peek has already thrown if fewer than length bytes are held, so front never passes rear.
        front = (front + length) % maxSize;

        return buf;
    }

    /**
     * 将队列头的数据取出，但不会remove 此数据元素
     * 
     * @param length
     * @return
     */
    public byte[] peek(int length) {

        if (length > size()) {
            throw new BufferUnderflowException();
        }

        byte[] buf = new byte[length];

        if (maxSize - front > length) {
            System.arraycopy(buffer, front, buf, 0, length);
        } else {
            System.arraycopy(buffer, front, buf, 0, maxSize - front);
            System.arraycopy(buffer, 0, buf, maxSize - front, length - maxSize + front);
        }

        return buf;
    }

    /**
     * 去队列头的指定数目的元素
     * 
     * @param length
     */
    public void pop(int length) {

        if (length > size()) {
            throw new BufferUnderflowException();
        }

        front = (front + length) % maxSize;

    }

    /**
     * 返回当前队列中元素的数目
     * 
     * @return
     */
    public int size() {
        // Adding maxSize keeps the result non-negative after wrap: front 6, rear 2 and maxSize 8
        // give 4.
        return (rear - front + maxSize) % maxSize;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFull() {
        return size() == maxSize;
    }
}
