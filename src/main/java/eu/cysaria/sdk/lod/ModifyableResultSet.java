/*
 * Jena in-memory result set whose rows and variable names can be changed after it is created.
 */
package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import java.util.List;

public class ModifyableResultSet extends ResultSetMem
{
    
    public ModifyableResultSet(ResultSet resultSet) {
        super(resultSet);
    }
    
    public ModifyableResultSet() {
        super();
    }
    
    public void setVarNames(List<String> vars) {
        this.varNames = vars;
    }
    
    public void addBinding(Binding binding) {
        this.rows.add(binding);
        // Resetting after the append moves iteration back to the first row, so the next pass
        // includes the added binding.
        this.reset();
    }
}
