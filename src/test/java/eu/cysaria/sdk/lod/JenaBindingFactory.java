/*
 * Adapts the SDK's BindingFactory to Jena, so the JSON codecs under test build Jena Binding
 * objects that Jena's ResultSet tools can then format and compare. Every method except the one
 * taking a map hands its arguments unchanged to the Jena factory method of the same shape.
 */
package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import java.util.Map;

/** The caller's part of the JSON codecs: Jena's own BindingFactory does the work. */
public class JenaBindingFactory implements BindingFactory {

    public Binding binding() {
        return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding();
    }

    public Binding binding(Binding parent) {
        return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding(parent);
    }

    public Binding binding(Var key, Node value) {
        return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding(key, value);
    }

    /**
     * A mutable BindingMap is filled one map entry at a time; an empty map gives a binding with no
     * variables.
     */
    public Binding binding(Map<Var, Node> map) {
        BindingMap binding = com.hp.hpl.jena.sparql.engine.binding.BindingFactory.create();
        for (Map.Entry<Var, Node> entry : map.entrySet()) {
            binding.add(entry.getKey(), entry.getValue());
        }
        return binding;
    }

    public Binding binding(Binding parent, Var key, Node value) {
        return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding(parent, key, value);
    }

    public Binding root() {
        return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.root();
    }
}
