package com.sydalix.rhino.usb;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * Circular byte queue over a fixed array; one slot always stays empty so that front == rear means
 * empty, so a buffer of n holds at most n - 1 bytes.
 */
public class RingBuffer {
	private byte[] buffer;
	private int front; // queue first
	private int rear; // queue rear
	private int maxSize;

	/**
	 * Initiates the data structure with a capacity of n.
	 * 
	 * n个存储空间，一共n个单元
	 * 
	 * @param n
	 */
	public RingBuffer(int n) {
		buffer = new byte[n];
		front = 0;
		rear = 0;
		maxSize = n;
	}

	/**
	 * Push val into the ring buffer, throws BufferOverflowException if the
	 * operation will result in overflow.
	 *
	 * （设计进队时按循环队来处理，到末尾之后从头开始，少用一个单元，当队列只需放满N-1个单元，若全部放满，
	 * 判断队空和队满就都是front==rear了）
	 * 
	 * @param val
	 */
	public void push(byte[] val) {
		push(val, val.length);
	}

	public void push(byte[] val, int len) {

		// 循环队列，不判断出队，只判断是否会入队、覆盖，若超出，抛出异常
		if (size() + len >= maxSize) {
			throw new BufferOverflowException();
		}
		// front表示队列第一个元素的下标，rear表示队列结尾+1的下标，即最后一个元素的下标+1
		if (maxSize - rear > len) {
			System.arraycopy(val, 0, buffer, rear, len);
		} else {
			System.arraycopy(val, 0, buffer, rear, maxSize - rear);// 拷贝到数组末端
			// Second part length is len - (maxSize - rear), the bytes that did not fit before the
			// end of the array.
			System.arraycopy(val, maxSize - rear, buffer, 0, len - maxSize + rear);// 拷贝剩下的从数组初端开始
		}
		// 循环设置
		rear = (rear + len) % maxSize;
	}

	/**
	 * Take a byte[] from the ring buffer, throws BufferUnderflowException if
	 * the buffer holds fewer than len bytes.
	 */
	public byte[] take(int len) {
		// peek throws on underflow before front moves, so a failed take leaves the buffer
		// unchanged.
		byte[] res = peek(len);
		front = (front + len) % maxSize;
		return res;

	}

	/**
	 * Peek a byte[] in the ring buffer, throws BufferUnderflowException if the
	 * buffer holds fewer than len bytes.
	 */
	public byte[] peek(int len) {
		// The result array is allocated before the size check, so a negative len throws from the
		// allocation instead.
		byte[] res = new byte[len];
		// front表示队列第一个元素的下标，rear表示队列结尾+1的下标，即最后一个元素的下标+1
		if (len > size()) {
			throw new BufferUnderflowException();
		} else if (maxSize - front > len) {
			System.arraycopy(buffer, front, res, 0, len);
		} else {
			System.arraycopy(buffer, front, res, 0, maxSize - front);// 拷贝到数组末端
			System.arraycopy(buffer, 0, res, maxSize - front, len - maxSize + front);// 拷贝剩下的从数组初端开始
		}
		return res;
	}

	/**
	 * Pop n elements from the ring buffer, throws BufferUnderflowException if
	 * the buffer holds fewer than len bytes.
	 * 
	 * （设计出队时，需要判断长度不能超过size，如果超过会导致front和rear重叠，判断时会总是isEmpty()）
	 */
	public void pop(int len) {
		if (len > size()) {
			throw new BufferUnderflowException();
		} else {
			front = (front + len) % maxSize;
		}
	}

	/**
	 * Return the size(number of the current elements) of the ring buffer.
	 * 
	 * （因为按循环方式处理，front～rear之间是队列的真实数据，rear在前面超过后，位于左边，front位于右边）
	 */
	public int size() {
		// Adding maxSize keeps the value non-negative after rear wraps, e.g. maxSize 8, front 6,
		// rear 2 gives 4.
		return (rear - front + maxSize) % maxSize;
	}

	/**
	 * Test if the ring buffer is empty.
	 */
	public boolean isEmpty() {
		return (size() == 0);
	}

	/**
	 * Test if the ring buffer is full.
	 * 
	 * 此处判断是否队满，因最多只能放N-1个元素，即最后一个单元保持空
	 */
	public boolean isFull() {
		return (size() == maxSize - 1);
	}
}
