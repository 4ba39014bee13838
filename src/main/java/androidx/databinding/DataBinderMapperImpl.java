/*
 * Layouts are looked up through the mappers added in the constructor, and the only mapper added
 * here is the app's own.
 */
package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the mapper DataBindingUtil starts
 * from. It hands layouts to the app's own mapper (com.sydalix.qoocam.DataBinderMapperImpl),
 * which adds the library's base-adapters mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.sydalix.qoocam.DataBinderMapperImpl());
  }
}
