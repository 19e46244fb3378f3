/*
 * Stand-in for the annotation permissions.dispatcher.NeedsPermission of PermissionsDispatcher 2.x
 * (com.github.hotchemi:permissionsdispatcher), which no registry serves here. The dispatcher
 * classes it would generate are checked in, written by hand.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs only once the given permissions are held.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
