/*
 * JNI glue between com.quanelix.rastermaster.heic.HeicWrapper and libheif: decodes the primary
 * image of a HEIF/HEIC file to interleaved 8-bit RGB and hands it to Java. The decoded image is
 * kept between decodeHeif and free; LibHeif serialises the calls.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libheif/heif.h>

static unsigned char *decoded = NULL;
static int width = 0;
static int height = 0;
static int stride = 0;

static void release(void)
{
    free(decoded);
    decoded = NULL;
    width = height = stride = 0;
}

JNIEXPORT jint JNICALL Java_com_quanelix_rastermaster_heic_HeicWrapper_decodeHeif(JNIEnv *env, jobject self, jbyteArray fileBytes)
{
    struct heif_context *ctx;
    struct heif_image_handle *handle = NULL;
    struct heif_image *img = NULL;
    struct heif_error err;
    const uint8_t *plane;
    int planeStride, y;
    jsize length;
    jbyte *bytes;

    release();
    if (fileBytes == NULL)
        return heif_error_Input_does_not_exist;
    length = (*env)->GetArrayLength(env, fileBytes);
    bytes = (*env)->GetByteArrayElements(env, fileBytes, NULL);
    if (bytes == NULL)
        return heif_error_Memory_allocation_error;

    ctx = heif_context_alloc();
    err = heif_context_read_from_memory_without_copy(ctx, bytes, (size_t) length, NULL);
    if (err.code == heif_error_Ok)
        err = heif_context_get_primary_image_handle(ctx, &handle);
    if (err.code == heif_error_Ok)
        err = heif_decode_image(handle, &img, heif_colorspace_RGB, heif_chroma_interleaved_RGB, NULL);
    if (err.code == heif_error_Ok)
    {
        width = heif_image_get_width(img, heif_channel_interleaved);
        height = heif_image_get_height(img, heif_channel_interleaved);
        plane = heif_image_get_plane_readonly(img, heif_channel_interleaved, &planeStride);
        stride = width * 3;
        decoded = malloc((size_t) stride * height);
        if (decoded == NULL || plane == NULL)
        {
            err.code = heif_error_Memory_allocation_error;
            release();
        }
        else
            for (y = 0; y < height; y++)
                memcpy(decoded + (size_t) y * stride, plane + (size_t) y * planeStride, stride);
    }

    if (img != NULL)
        heif_image_release(img);
    if (handle != NULL)
        heif_image_handle_release(handle);
    heif_context_free(ctx);
    (*env)->ReleaseByteArrayElements(env, fileBytes, bytes, JNI_ABORT);
    return err.code;
}

JNIEXPORT jbyteArray JNICALL Java_com_quanelix_rastermaster_heic_HeicWrapper_getDecodedHeifFromC(JNIEnv *env, jobject self)
{
    jbyteArray result;
    if (decoded == NULL)
        return NULL;
    result = (*env)->NewByteArray(env, stride * height);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, stride * height, (const jbyte *) decoded);
    return result;
}

JNIEXPORT jintArray JNICALL Java_com_quanelix_rastermaster_heic_HeicWrapper_getImageInfoFromC(JNIEnv *env, jobject self)
{
    jint info[3];
    jintArray result = (*env)->NewIntArray(env, 3);
    info[0] = width;
    info[1] = height;
    info[2] = stride;
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, 3, info);
    return result;
}

JNIEXPORT void JNICALL Java_com_quanelix_rastermaster_heic_HeicWrapper_free(JNIEnv *env, jobject self)
{
    release();
}
