/*
 * Runtime annotation on a type naming which IIriGenerator class supplies its IRIs; if no class is
 * given, RandomIriGenerator is the default.
 */
package eu.cysaria.sdk.entity.model;

import eu.cysaria.sdk.entity.IIriGenerator;
import eu.cysaria.sdk.entity.iri.RandomIriGenerator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IriGenerator {

    public Class<? extends IIriGenerator> value() default RandomIriGenerator.class;
}
