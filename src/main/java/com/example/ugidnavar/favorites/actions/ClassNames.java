/*
 * Exposes the fully qualified class names of ContactHelper and AppActions as constants for lookups
 * by name.
 */
package com.example.ugidnavar.favorites.actions;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;

public interface ClassNames {
    String imageHelperClassName = ContactHelper.class.getName();
    String serviceHelperClassName = AppActions.class.getName();
}
