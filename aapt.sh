#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes, and runs
# Debian's aapt to make R (the app's and each library's) and the resource apk Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (mkdir -p "$target/classes" && cd "$target/classes" && jar xf "$jar" && rm -rf META-INF)
    done
    [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    # androidx.core repeats support-compat's resources (three attrs in another format, which aapt
    # refuses); its R class is still made from support-compat's through --extra-packages.
    case "$(basename "$dir")" in androidx.core.core-*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
