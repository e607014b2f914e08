#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt (see ../shared/ANDROID-BUILD.md).

Unpacks the AARs Maven copied to target/aar/{main,test}, pins the ids of the committed R.java with a
generated public.xml, runs aapt (resources.ap_ and the library R classes), writes Robolectric's
test_config.properties and makes the stand-in servers' certificate and trust store.
"""
import os, re, subprocess, sys, zipfile, xml.etree.ElementTree as ET

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, "target")
aar_dir = os.path.join(target, "aar")
framework = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "{http://schemas.android.com/apk/res/android}"


def run(*cmd):
    """Runs aapt, passing on what it says but its warnings about the lStar stub."""
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    said = [l for l in p.stdout.splitlines() if "ResourceType W" not in l]
    if said:
        print("\n".join(said))
    if p.returncode:
        sys.exit(p.returncode)


def unpack_aars(kind, classes):
    libs = []
    folder = os.path.join(aar_dir, kind)
    for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if not name.endswith(".aar"):
            continue
        out = os.path.join(aar_dir, "x", name[:-4])
        with zipfile.ZipFile(os.path.join(folder, name)) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libdir = os.path.join(out, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        libs.append(out)
    return libs


def r_java_entries():
    """(type, name, id) of the committed R.java."""
    entries, kind = [], None
    for line in open(os.path.join(base, "src/main/java/com/lanvaro/longhubang/R.java"), encoding="utf-8"):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+) = (-?\d+);", line)
        if m:
            entries.append((kind, m.group(1), int(m.group(2))))
    return entries


def app_resources():
    """(type, name) of every resource under src/main/res, names with '.' as '_' like R does."""
    found = set()
    res = os.path.join(base, "src/main/res")
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for f in os.listdir(os.path.join(res, folder)):
            if kind != "values":
                found.add((kind, f.split(".")[0]))
                continue
            for e in ET.parse(os.path.join(res, folder, f)).getroot():
                t = e.get("type") if e.tag == "item" else {"string-array": "array", "integer-array": "array",
                                                          "declare-styleable": "styleable"}.get(e.tag, e.tag)
                found.add((t, e.get("name").replace(".", "_")))
    return found


def main():
    classes = os.path.join(target, "classes")
    libs = unpack_aars("main", classes)
    unpack_aars("test", os.path.join(target, "test-classes"))

    gen = os.path.join(aar_dir, "gen-res", "values")
    os.makedirs(gen, exist_ok=True)
    ids, packages, res_dirs = set(), [], []
    for lib in libs:
        rtxt = os.path.join(lib, "R.txt")
        lines = open(rtxt).read().split("\n") if os.path.exists(rtxt) else []
        lines = [l for l in lines if l.strip()]
        ids.update(l.split()[2] for l in lines if l.startswith("int id "))
        if lines:
            packages.append(ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot().get("package"))
            if any(not l.startswith("int id ") for l in lines) and os.path.isdir(os.path.join(lib, "res")):
                res_dirs.append(os.path.join(lib, "res"))

    present = app_resources()
    public = []
    for kind, name, value in r_java_entries():
        if kind == "id":
            ids.add(name)
        elif (kind, name) not in present:
            continue
        if kind == "style":
            name = name.replace("_", ".")
        public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    with open(os.path.join(gen, "public.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    with open(os.path.join(gen, "ids.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join('  <item type="id" name="%s"/>' % i for i in sorted(ids)))

    # a tiny "android" package declaring android:lStar, which aapt1's framework-res lacks
    lstar = os.path.join(aar_dir, "lstar")
    os.makedirs(os.path.join(lstar, "res", "values"), exist_ok=True)
    with open(os.path.join(lstar, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(lstar, "res", "values", "values.xml"), "w") as f:
        f.write('<resources><attr name="lStar" format="float"/>'
                '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    run("aapt", "package", "-f", "-x", "-M", os.path.join(lstar, "AndroidManifest.xml"),
        "-S", os.path.join(lstar, "res"), "-F", os.path.join(lstar, "lstar.apk"))

    r_out = os.path.join(target, "generated-sources", "r")
    os.makedirs(r_out, exist_ok=True)
    os.makedirs(os.path.join(target, "aapt"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-I", framework, "-I", os.path.join(lstar, "lstar.apk"),
           "-S", os.path.join(base, "src/main/res"), "-S", os.path.dirname(gen)]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["--extra-packages", ":".join(packages), "-J", r_out,
            "-F", os.path.join(target, "aapt", "resources.ap_")]
    run(*cmd)
    os.remove(os.path.join(r_out, "com/lanvaro/longhubang/R.java"))  # the committed R.java is the app's R

    config = os.path.join(target, "generated-test-resources", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lanvaro.longhubang\n"
                % (os.path.join(base, "src/main/AndroidManifest.xml"), os.path.join(target, "aapt", "resources.ap_")))

    # the HTTPS stand-in's certificate for the market-data hosts, and a trust store holding it
    stubs = os.path.join(target, "stubs")
    if not os.path.exists(os.path.join(stubs, "trust.p12")):
        os.makedirs(stubs, exist_ok=True)
        key, cert = os.path.join(stubs, "server.p12"), os.path.join(stubs, "server.crt")
        hosts = open(os.path.join(base, "stubs/hosts")).read().split("127.0.0.1")[1].split()
        run("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=longhubang-stubs", "-ext", "SAN=" + ",".join("dns:" + h for h in hosts),
            "-keystore", key, "-storetype", "PKCS12", "-storepass", "longhubang")
        run("keytool", "-exportcert", "-alias", "stub", "-keystore", key, "-storepass", "longhubang", "-file", cert)
        run("keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-keystore",
            os.path.join(stubs, "trust.p12"), "-storetype", "PKCS12", "-storepass", "longhubang")


if __name__ == "__main__":
    main()
