#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): Maven puts no AAR on a class path, so this
# unzips the AARs that the dependency plugin copied, puts their classes.jar and libs/*.jar where
# javac and the tests see them, links src/main/res with every AAR's res/ through Debian's aapt
# (R.java and the resource APK that Robolectric reads), and makes the API stand-in's TLS key.
set -euo pipefail
base=$1 target=$2 keystore=$3
aars=$target/aar
rm -rf "$aars/exploded" && mkdir -p "$aars/exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack_classes() { # $1 exploded AAR, $2 class output directory
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        # Exit 11: nothing but META-INF in the jar (support-v4's).
        [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ]
    done
}

res_args=() packages=()
for scope in main test; do
    for aar in "$aars/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$aars/exploded/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        if [ "$scope" = main ]; then
            unpack_classes "$dir" "$target/classes"
            if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
                res_args+=(-S "$dir/res")
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        else
            unpack_classes "$dir" "$target/test-classes"
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

# Robolectric finds the app through this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sipl.meterreading
PROPS

# One certificate for every placeholder host of the web API, used by the stand-in to end TLS and
# trusted by the app's JVM (javax.net.ssl.trustStore).
if [ ! -f "$keystore" ]; then
    hosts=dns:api.meterreading.example,dns:meter-api.example,dns:meterreading.example,dns:meter-service.example
    hosts=$hosts,dns:beta.maker.example,dns:api.meterservice.example,dns:server.example
    keytool -genkeypair -keystore "$keystore" -storetype PKCS12 -storepass changeit -keypass changeit \
        -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api-stub -ext "SAN=$hosts" >/dev/null 2>&1
fi
