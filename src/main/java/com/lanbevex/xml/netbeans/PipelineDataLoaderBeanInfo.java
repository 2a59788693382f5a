/*
 * JavaBeans metadata for PipelineDataLoader: a descriptor with a localized display name, one
 * read/write property named extensions that maps to getExtensions and setExtensions, and no events
 * or methods of its own. The introspected BeanInfo of MultiFileLoader is returned as additional
 * info, so its properties are offered alongside this one. Each public getter builds new descriptor
 * objects on every call, and the classes involved are looked up reflectively and cached in static
 * fields.
 */
package com.lanbevex.xml.netbeans;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.openide.util.Utilities;

public class PipelineDataLoaderBeanInfo extends SimpleBeanInfo {

    /**
     * Lazily filled caches for the described loader class and for MultiFileLoader; a null value
     * means the class has not been loaded yet.
     */
    static Class pipelineDataLoaderClass;

    static Class multiFileLoaderClass;

    private static BeanDescriptor getBdescriptor(){
        // The null second argument means the bean has no customizer class.
        BeanDescriptor beanDescriptor = new BeanDescriptor(
            pipelineDataLoaderClass == null
                ? (pipelineDataLoaderClass = loadClass("com.lanbevex.xml.netbeans.PipelineDataLoader"))
                : pipelineDataLoaderClass,
            null );
        beanDescriptor.setDisplayName( Util.THIS.getString( "NAME_PipelineDataLoader" ) );

	return beanDescriptor;     }



    // Property identifiers
    private static final int PROPERTY_extensions = 0;

    // Property array
    private static PropertyDescriptor[] getPdescriptor(){
        // The array is sized to the number of properties, and PROPERTY_extensions is the index of
        // the only slot.
        PropertyDescriptor[] properties = new PropertyDescriptor[1];
    
        try {
            // The getter and setter names must match the loader's public methods; otherwise the
            // constructor throws IntrospectionException.
            properties[PROPERTY_extensions] = new PropertyDescriptor ( "extensions",
                pipelineDataLoaderClass == null
                    ? (pipelineDataLoaderClass = loadClass("com.lanbevex.xml.netbeans.PipelineDataLoader"))
                    : pipelineDataLoaderClass,
                "getExtensions", "setExtensions" );
            properties[PROPERTY_extensions].setDisplayName( Util.THIS.getString( "PROP_Pipeline_Extensions" ) );
            properties[PROPERTY_extensions].setShortDescription ( Util.THIS.getString( "HINT_Pipeline_Extensions" ) );
       } catch(IntrospectionException e) {}

        return properties;     }

    // EventSet array
    private static EventSetDescriptor[] getEdescriptor(){
        // An empty array means this class contributes no event sets of its own.
        EventSetDescriptor[] eventSets = new EventSetDescriptor[0];

        return eventSets;     }

    // Method array
    private static MethodDescriptor[] getMdescriptor(){
        // An empty array means this class contributes no methods of its own.
        MethodDescriptor[] methods = new MethodDescriptor[0];

        return methods;     }


    public PipelineDataLoaderBeanInfo() {
    }


    public BeanDescriptor getBeanDescriptor(){
	return getBdescriptor();
    }


    public PropertyDescriptor[] getPropertyDescriptors(){
	return getPdescriptor();
    }
        

    public EventSetDescriptor[] getEventSetDescriptors(){
	return getEdescriptor();
    }


    public MethodDescriptor[] getMethodDescriptors(){
        return getMdescriptor();
    }


    public int getDefaultPropertyIndex() {
	// A value of -1 means there is no default property.
	return -1;
    }


    public int getDefaultEventIndex() {
	// A value of -1 means there is no default event.
	return -1;
    }
        

    public Image getIcon(int iconKind) {
	// Both 16x16 kinds get the small image; every other kind, including the 32x32 ones, falls
	// through to the 32-pixel image.
	switch ( iconKind ) {
	    case BeanInfo.ICON_COLOR_16x16: 
	    case BeanInfo.ICON_MONO_16x16:
                return Utilities.loadImage( "com/lanbevex/xml/netbeans/resources/pipelineObject.gif" );
	}
	
	return Utilities.loadImage( "com/lanbevex/xml/netbeans/resources/pipelineObject32.gif" );
    }


    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] beans = new BeanInfo[1];
            // Introspecting MultiFileLoader adds the inherited loader properties to this bean's
            // single extensions property.
            beans[0] = Introspector.getBeanInfo(
                multiFileLoaderClass == null
                    ? (multiFileLoaderClass = loadClass("org.openide.loaders.MultiFileLoader"))
                    : multiFileLoaderClass);
            return beans;
        } catch (IntrospectionException e) {}
        // If introspection fails, the result falls back to SimpleBeanInfo's default.
        return super.getAdditionalBeanInfo();
    }

    /**
     * Same helper as in the loader: it turns a missing class into an unchecked
     * NoClassDefFoundError that carries the cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

}
