/*
 * Declares a factory contract for parameter adapters: supports says whether the factory handles a
 * given annotation, and createAdapter builds a ConfigAdapter for the parameter at index of method.
 */
package cloudconfig.adapter;

import app.config.dynamic.CloudConfig;
import app.config.dynamic.adapter.ConfigAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public interface ParamAdapterFactory {

    boolean supports(@NotNull Annotation annotation);

    @NotNull
    <T> ConfigAdapter<T> createAdapter(@NotNull CloudConfig cloudConfig, @NotNull Method method, int index, @NotNull Type type, @NotNull Annotation[] annotations, @NotNull Annotation annotation);
}
