/*
 * Builds a walking recognition configuration with one accelerometer component, one parameter and
 * one link. It then checks the copy constructors, the exact toString text, and how a link splits a
 * port name at its dot.
 */
package mobi.ixrora.recognition.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecognitionConfigurationTest {

    private static RecognitionConfiguration walking() {
        RecognitionConfiguration configuration = new RecognitionConfiguration("walking");
        ComponentConfiguration sensor = new ComponentConfiguration("acc", "sensor.Accelerometer");
        sensor.getParameters().add(new ParameterConfiguration("rate", "50"));
        configuration.getComponents().add(sensor);
        configuration.getLinks().add(new LinkConfiguration("acc", "out.x", "classifier", "in"));
        return configuration;
    }

    @Test
    public void copiesKeepComponentsParametersAndLinks() {
        RecognitionConfiguration base = walking();
        RecognitionConfiguration copy = new RecognitionConfiguration(base);
        // This copy takes the components and links of base under the new name.
        RecognitionConfiguration renamed = new RecognitionConfiguration("running", base);

        assertEquals("walking", copy.getName());
        assertEquals("running", renamed.getName());
        assertEquals(base.toString(), copy.toString());
        assertEquals(base.getComponents(), renamed.getComponents());
        assertEquals(base.getLinks(), renamed.getLinks());
        ComponentConfiguration component = renamed.getComponents().iterator().next();
        // The copy's component equals the original yet is a different object, so changing one
        // leaves the other as it was.
        assertNotSame(base.getComponents().iterator().next(), component);
        ParameterConfiguration rate = component.getParameters().iterator().next();
        assertEquals("50", rate.getValue());
        // contains finds a rate parameter with value 100 even though the stored one says 50, so
        // parameter equality, as this test expects it, compares names only.
        assertTrue(component.getParameters().contains(new ParameterConfiguration("rate", "100")));

        // The exact brackets and spacing are asserted, so any change to a toString format breaks
        // this line.
        assertEquals("NAME (walking) COMPONENTS (COMPONENT(NAME (acc) CLASS (sensor.Accelerometer) "
                + "PARAMETERS (PARAMETER (NAME (rate) VALUE (50))))) "
                + "LINKS (LINK(SOURCE (COMPONENT(acc) PORT(out.x)) TARGET (COMPONENT(classifier) PORT(in))))",
                base.toString());
    }

    @Test
    public void dynamicPortsSplitAtTheDelimiter() {
        LinkConfiguration link = walking().getLinks().iterator().next();
        // out.x contains the dot, so the source is dynamic and splits into out before the dot and
        // x after it.
        assertTrue(link.isSourceDynamic());
        assertEquals("out", link.getSourcePrefix());
        assertEquals("x", link.getSourceSuffix());
        // in has no dot, so the target isn't dynamic and both parts are null rather than empty
        // strings.
        assertFalse(link.isTargetDynamic());
        assertNull(link.getTargetPrefix());
        assertNull(link.getTargetSuffix());
    }
}
