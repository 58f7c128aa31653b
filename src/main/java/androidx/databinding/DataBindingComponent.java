package androidx.databinding;

/**
 * The component that the data-binding runtime hands to the bindings (the binding compiler generates
 * it in a Gradle build). The app has no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
