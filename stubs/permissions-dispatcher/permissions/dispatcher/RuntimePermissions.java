/*
 * Stand-in for the annotation permissions.dispatcher.RuntimePermissions of PermissionsDispatcher
 * 2.x (com.github.hotchemi:permissionsdispatcher), which no registry serves here. The dispatcher
 * classes it would generate are checked in, written by hand.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity or fragment whose @NeedsPermission methods get a …PermissionsDispatcher.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
