package com.sydalix.file;

/**
 * Converts a driver's camera file to the program's own file record and back.
 */
public interface IFileInfoConverter<T> {

    T forward(IFile file);

    IFile backward(T data);
}
