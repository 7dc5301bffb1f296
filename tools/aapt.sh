#!/usr/bin/env bash
# Unpacks the AARs and apklibs (their classes go to target/classes), then builds R (app, google_api and every library package with resources) and the resources apk
# for Robolectric with Debian's aapt. Usage: aapt.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2; aars=$target/aar
if [ ! -e "$aars/.done" ]; then
  python3 - "$target/aar-files" "$aars" "$target/classes" <<'PY'
import os, sys, zipfile, io
src, dst, classes = sys.argv[1:]
for root, _, files in os.walk(src):
    for f in files:
        if not f.endswith(('.aar', '.apklib')):
            continue
        out = os.path.join(dst, os.path.relpath(root, src))
        with zipfile.ZipFile(os.path.join(root, f)) as z:
            z.extractall(out)
            for n in z.namelist():
                # an apklib's libs/ holds an old support-v4 that would shadow support 28
                if n == 'classes.jar' or (f.endswith('.aar') and n.startswith('libs/') and n.endswith('.jar')):
                    zipfile.ZipFile(io.BytesIO(z.read(n))).extractall(classes)
PY
  touch "$aars/.done"
fi
args=(-S "$base/src/main/res"); pkgs=com.belbetia.google_api
# AndroidX res stays out: its attrs clash with the support library's.
for res in $(find "$aars" -mindepth 2 -type d -name res -not -path "$aars/androidx/*" | sort); do
  dir=$(dirname "$res"); [ -n "$(ls -A "$res")" ] || continue
  args+=(-S "$res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
