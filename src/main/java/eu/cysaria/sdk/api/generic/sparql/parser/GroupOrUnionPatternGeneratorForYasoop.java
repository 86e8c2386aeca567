/*
 * Collects the alternatives of a group or union: each addQueryPattern appends a new composed
 * pattern to the GroupOrUnionPattern and returns a new generator bound to it, and setFinished
 * passes the end signal on to the model. restartWith must be called first.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.GroupOrUnionPattern;

import org.pelsarix.yasoop.generator.GroupOrUnionPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

public class GroupOrUnionPatternGeneratorForYasoop implements GroupOrUnionPatternGenerator {

    private GroupOrUnionPattern groupOrUnionPattern;
    private QueryPatternGeneratorForYasoop queryPatternGenerator;
    
    @Override
    public QueryPatternGenerator addQueryPattern() {
        final ComposedQueryPattern pattern = new ComposedQueryPattern();
        groupOrUnionPattern.add(pattern);
        // A new generator for each alternative keeps earlier alternatives bound to their own
        // patterns, and creating it lazily avoids recursive construction with
        // QueryPatternGeneratorForYasoop.
        queryPatternGenerator = new QueryPatternGeneratorForYasoop();
        queryPatternGenerator.restartWith(pattern);
        return queryPatternGenerator;
    }

    public void restartWith(final GroupOrUnionPattern groupOrUnionPattern) {
        this.groupOrUnionPattern = groupOrUnionPattern;
    }

    @Override
    public void setFinished() {
        this.groupOrUnionPattern.setFinished();
    }

}
