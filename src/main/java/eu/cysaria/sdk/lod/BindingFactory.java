/*
 * Creates Jena Binding objects, either standalone or chained under a parent binding, empty or
 * holding one variable-to-node pair or a whole map.
 */
package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.Map;

public interface BindingFactory {

    Binding binding();
    
    Binding binding(Binding parent);
    
    Binding binding(Var key, Node value);
    
    Binding binding(Map<Var, Node> map);
    
    Binding binding(Binding parent, Var key, Node value);

    Binding root();
}
