/*
 * Springfox model-property plugin that fills each documented property from an ApiMockModelProperty
 * annotation. It looks on the annotated element first and then on the bean property definition.
 * When the annotation is found, each listed builder attribute is read from it, with fallbacks for
 * missing values. When it is not, the property is still marked required and not hidden.
 */
package com.evvato.jax.swagger;

import com.google.common.base.Optional;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import springfox.documentation.schema.Annotations;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.schema.ModelPropertyBuilderPlugin;
import springfox.documentation.spi.schema.contexts.ModelPropertyContext;
import springfox.documentation.swagger.common.SwaggerPluginSupport;

@Component
@Order(Integer.MAX_VALUE)
public class ParameterNotNullAnnotationPlugin implements ModelPropertyBuilderPlugin {

	@Override public void apply(ModelPropertyContext context) {

		Optional<ApiMockModelProperty> annotation = Optional.absent();

		if (context.getAnnotatedElement().isPresent()) {
			annotation = annotation.or(ApiMockModelProperties.findApiModePropertyAnnotation(context.getAnnotatedElement().get()));
		}

		if (context.getBeanPropertyDefinition().isPresent()) {
			// Optional.or keeps a value that is already present, so this lookup only counts when
			// the element lookup found nothing.
			annotation = annotation.or(Annotations.findPropertyAnnotation(context.getBeanPropertyDefinition().get(), ApiMockModelProperty.class));
		}

		if(annotation.isPresent()) {
			context.getBuilder()
					.allowableValues(annotation.transform(ApiMockModelProperties.toAllowableValues()).orNull())
					.required(annotation.transform(ApiMockModelProperties.toIsRequired()).or(true))
					.readOnly(annotation.transform(ApiMockModelProperties.toIsReadOnly()).or(false))
					.description(annotation.transform(ApiMockModelProperties.toDescription()).orNull())
					.isHidden(annotation.transform(ApiMockModelProperties.toHidden()).or(false))
					.type(annotation.transform(ApiMockModelProperties.toType(context.getResolver())).orNull())
					.position(annotation.transform(ApiMockModelProperties.toPosition()).or(0))
					.example(annotation.transform(ApiMockModelProperties.toExample()).orNull());
		} else {
			// Here the annotation is absent, so each transform is empty and the fallbacks apply.
			// Every unannotated property therefore ends up with required=true and isHidden=false.
			context.getBuilder()
				.required(annotation.transform(ApiMockModelProperties.toIsRequired()).or(true))
				.isHidden(annotation.transform(ApiMockModelProperties.toHidden()).or(false));
		}
	}

	@Override public boolean supports(DocumentationType delimiter) {
    	return SwaggerPluginSupport.pluginDoesApply(delimiter);
	}
}
