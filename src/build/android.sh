#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project's base directory,
# after maven-dependency-plugin copied the AARs to target/aar/*.aar and target/test-aar/*.aar.
# 1. Unpacks each AAR beside itself and extracts its classes.jar (and libs/*.jar) into
#    target/classes (app AARs: javac and surefire both see that folder) or
#    target/test-classes (test-only AARs such as androidx.test:monitor).
# 2. Runs aapt: R.java for the app and for every AAR's package, and target/resources.ap_
#    (compiled resources + the app's assets) for Robolectric's binary resources mode.
set -euo pipefail
framework=$1   # framework-res.apk to link against (android:* resources)
extra=${2:-}   # more packages that get an R (the SDKs of this project)
out=${3:-target}   # the build directory

unpack() {  # unpack <folder of .aar files> <classes folder>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../${aar##*/}")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (jar=$(realpath "$jar"); cd "$2" && jar xf "$jar"); fi
    done
  done
}
unpack "$out/aar" "$out/classes"
unpack "$out/test-aar" "$out/test-classes"

res=() packages=() assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
for aar in "$out"/aar/*/; do
  if [ -d "${aar}res" ]; then res+=(-S "${aar}res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -n1)")
done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}${extra:+:$extra}")"
