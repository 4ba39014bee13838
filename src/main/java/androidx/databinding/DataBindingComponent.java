package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the component that would hand out
 * instances of binding adapters. No layout of this app uses instance binding adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
