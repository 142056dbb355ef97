/*
 * Declares an empty public class with no fields or methods.
 */
package tw.com.mivono.nga.service;

public class ServiceStub {
    
}
