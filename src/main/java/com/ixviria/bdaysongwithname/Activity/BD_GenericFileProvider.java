/*
 * File provider subclass that adds no behavior to BaseFileProvider.
 */
package com.ixviria.bdaysongwithname.Activity;

import unnamed.BaseFileProvider;

public class BD_GenericFileProvider extends BaseFileProvider {
}
