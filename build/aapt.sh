#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, links the app's resources and theirs with aapt v1, compiles only the
# libraries' R classes (the app keeps its own R.java, whose values must equal aapt's), and writes the
# config from which Robolectric reads the manifest and the resource package.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
aaptgen=$target/aapt-gen
rm -rf "$unpacked" "$gen" "$aaptgen"
mkdir -p "$unpacked" "$gen" "$aaptgen" "$target/classes"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$aaptgen" \
    -F "$target/resources.ap_"

(cd "$aaptgen" && find . -name R.java ! -path './com/sytatec/pagodiario/*' -exec cp --parents {} "$gen" \;)

# Every resource of R.java that aapt made must have R.java's value.
values() { awk '/class [a-z]+ /{c=$5} /static final int [A-Za-z_0-9]+ *=/{gsub(/[;=]/," "); print c"."$5, $6}' "$1" | sort; }
drift=$(join <(values "$base/src/main/java/com/sytatec/pagodiario/R.java") \
              <(values "$aaptgen/com/sytatec/pagodiario/R.java") | awk '$2 != $3')
if [ -n "$drift" ]; then
    echo "R.java and aapt differ (name, R.java, aapt):" >&2
    echo "$drift" >&2
    exit 1
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sytatec.pagodiario
EOF
