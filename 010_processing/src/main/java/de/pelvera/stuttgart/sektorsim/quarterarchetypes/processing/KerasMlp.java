/*
 * Runs offline inference with a Keras model of dense layers read from a .keras zip archive. load
 * pulls the JSON config and the HDF5 weights out of the archive, keeps the Dense layers in config
 * order and attaches each one's kernel, bias and activation. The constructor is private, so load
 * is the only way to build an instance, and the layer list is not changed after that. predict
 * feeds each layer's output into the next layer, and argmax returns the index of the largest final
 * output.
 */
package de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.jhdf.HdfFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fully connected (Dense) neural network for offline inference.
 *
 * <p>Loads a Keras {@code .keras} model file (a zip archive with a JSON config and HDF5 weights)
 * and evaluates {@link #predict} and {@link #argmax}.
 *
 * <p>Supports Dense layers with {@code relu}, {@code softmax} and {@code linear} activation;
 * {@code InputLayer} and {@code Dropout} are skipped. All other layer types are rejected.
 */
public final class KerasMlp {

    private enum Activation { RELU, SOFTMAX, LINEAR }

    /** One Dense layer of the model. {@code kernel} has shape {@code [in][out]}. */
    private record DenseLayer(float[][] kernel, float[] bias, Activation activation) {}

    /**
     * Holds the layers in config order; load throws rather than build an empty list, so get(0) in
     * inputDim is safe to call.
     */
    private final List<DenseLayer> layers;

    private KerasMlp(final List<DenseLayer> layers) {
        this.layers = layers;
    }

    /**
     * Kernels are shaped [in][out], so the first kernel's row count is the input width.
     */
    public int inputDim() {
        return layers.get(0).kernel().length;
    }

    public static KerasMlp load(final InputStream kerasFile) throws IOException {
        byte[] configBytes = null;
        // HdfFile opens a path, not a stream, so the weights are copied to a temp file that is
        // deleted only when the JVM exits.
        final Path h5Temp = Files.createTempFile("keras_weights", ".h5");
        h5Temp.toFile().deleteOnExit();

        try (final ZipInputStream zip = new ZipInputStream(kerasFile)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries are matched by name suffix, so matches inside folders count too, and a
                // later match replaces an earlier one.
                if (entry.getName().endsWith("config.json")) {
                    configBytes = zip.readAllBytes();
                } else if (entry.getName().endsWith("model.weights.h5")) {
                    // REPLACE_EXISTING is needed because createTempFile has already created the
                    // file; the copy stops at the end of the current entry.
                    Files.copy(zip, h5Temp, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (configBytes == null) {
            throw new IOException("config.json not found in .keras file");
        }

        final List<String[]> denseSpecs = parseDenseLayers(configBytes);
        final List<DenseLayer> layers = new ArrayList<>();
        try (final HdfFile hdf = new HdfFile(h5Temp)) {
            for (final String[] spec : denseSpecs) {
                final String name = spec[0];
                final float[][] kernel =
                        (float[][]) hdf.getDatasetByPath("layers/" + name + "/vars/0").getData();
                final float[] bias = (float[]) hdf.getDatasetByPath("layers/" + name + "/vars/1").getData();
                layers.add(new DenseLayer(kernel, bias, parseActivation(spec[1])));
            }
        }
        // This is reached, for example, when the config holds only InputLayer and Dropout entries.
        if (layers.isEmpty()) {
            throw new IOException("No Dense layers found in model config");
        }
        return new KerasMlp(layers);
    }

    /** Extracts {@code [layerName, activation]} of every Dense layer in config order. */
    private static List<String[]> parseDenseLayers(final byte[] configBytes) throws IOException {
        // If config or layers is absent, path yields a missing node that iterates as empty, so
        // load then fails with "No Dense layers".
        final JsonNode layersNode = new ObjectMapper().readTree(configBytes)
                .path("config").path("layers");
        final List<String[]> result = new ArrayList<>();
        for (final JsonNode layer : layersNode) {
            final String className = layer.path("class_name").asText();
            switch (className) {
                case "Dense" -> result.add(new String[]{
                        layer.path("config").path("name").asText(),
                        layer.path("config").path("activation").asText()});
                case "InputLayer", "Dropout" -> { /* no weights, no computation */ }
                // Any other class name rejects the whole model, even if that layer has no weights.
                default -> throw new IOException("Unsupported layer type: " + className);
            }
        }
        return result;
    }

    /**
     * Names must match exactly, including case.
     */
    private static Activation parseActivation(final String name) throws IOException {
        return switch (name) {
            case "relu" -> Activation.RELU;
            case "softmax" -> Activation.SOFTMAX;
            case "linear" -> Activation.LINEAR;
            default -> throw new IOException("Unsupported activation: " + name);
        };
    }

    public float[] predict(final float[] input) {
        float[] x = input;
        for (final DenseLayer layer : layers) {
            final float[][] w = layer.kernel();
            final float[] b = layer.bias();
            // Output width comes from the bias length. For example, x=[1,2], w=[[1,0],[0,1]],
            // b=[0.5,0] gives y=[1.5,2].
            final float[] y = new float[b.length];
            for (int j = 0; j < y.length; j++) {
                float sum = b[j];
                // The loop runs over the input length, so an input longer than the kernel's row
                // count throws, and a shorter one uses only the first rows.
                for (int i = 0; i < x.length; i++) {
                    sum += x[i] * w[i][j];
                }
                y[j] = sum;
            }
            applyActivation(y, layer.activation());
            // Each layer writes a fresh array, so the caller's input is never changed.
            x = y;
        }
        return x;
    }

    public int argmax(final float[] input) {
        final float[] out = predict(input);
        int best = 0;
        for (int i = 1; i < out.length; i++) {
            // Ties go to the later index, so [0.4,0.4,0.2] gives 1; an empty output returns 0.
            if (out[i] >= out[best]) {
                best = i;
            }
        }
        return best;
    }

    /** Mutates {@code v} in place. */
    private static void applyActivation(final float[] v, final Activation activation) {
        switch (activation) {
            case RELU -> {
                for (int i = 0; i < v.length; i++) {
                    if (v[i] < 0) {
                        v[i] = 0;
                    }
                }
            }
            case SOFTMAX -> {
                // Subtracting the maximum keeps exp from overflowing: [1000,1001] becomes exp(-1),
                // exp(0), which normalizes to about 0.269 and 0.731.
                float max = Float.NEGATIVE_INFINITY;
                for (final float f : v) {
                    max = Math.max(max, f);
                }
                float sum = 0;
                for (int i = 0; i < v.length; i++) {
                    v[i] = (float) Math.exp(v[i] - max);
                    sum += v[i];
                }
                for (int i = 0; i < v.length; i++) {
                    v[i] /= sum;
                }
            }
            case LINEAR -> { /* identity */ }
        }
    }
}
