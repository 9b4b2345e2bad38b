// Stands in for ksoap2-android's org.ksoap2.serialization.SoapObject: an element with named properties
// (a nested SoapObject, or the text of a leaf element).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> nombres = new ArrayList<>();
    private final List<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public String getPropertyName(int index) { return nombres.get(index); }

    public Object getProperty(int index) { return valores.get(index); }

    public int getPropertyCount() { return valores.size(); }

    /**
     * A null value gives null in this stub, unlike ksoap2, which calls toString on the stored
     * value and so throws.
     */
    public String getPropertyAsString(int index) {
        Object v = valores.get(index);
        return v == null ? null : v.toString();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name).append('{');
        for (int i = 0; i < valores.size(); i++) b.append(nombres.get(i)).append('=').append(valores.get(i)).append("; ");
        return b.append('}').toString();
    }
}
